/*
 * Pager adapter for the theme-store container with exactly one page: a transparent
 * ThemeListFragment with the ad tag disabled, titled with the app name. Positions other than 0
 * produce a null fragment and a title resource of 0. Since getCount returns 1, the pager never
 * asks for them.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.monti.lib.cw.R;

public class ThemeStorePagerAdapter extends ThemePagerAdapter {
    private static final int FIRST_PAGE = 0;

    public ThemeStorePagerAdapter(Context ctx, FragmentManager fragmentManager) {
        super(ctx, fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case FIRST_PAGE:
                // Transparent background with the ad tag disabled; the corner value is stored in
                // the fragment's arguments.
                fragment = ThemeListFragment.newInstance(Color.TRANSPARENT, true, AdPosition.Corner.BOTTOM_RIGHT);
                break;
            default:
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay in line with the switch cases above; raising it would make the pager request a
        // page that returns null.
        return 1;
    }

    @StringRes
    @Override
    protected int getPageTitleRes(int position) {
        int titleRes = 0;
        switch (position) {
            case FIRST_PAGE:
                titleRes = R.string.app_name;
                break;
            default:
                break;
        }

        return titleRes;
    }

    @Override
    public void onUpdate() {

    }
}
