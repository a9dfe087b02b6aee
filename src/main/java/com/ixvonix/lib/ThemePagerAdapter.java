package com.ixvonix.lib;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager of theme pages, each titled by a string resource (0 for none).
 */
public abstract class ThemePagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public ThemePagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @StringRes
    protected abstract int getPageTitleRes(int position);

    /**
     * Refreshes the pages' data.
     */
    public abstract void onUpdate();

    @Override
    public CharSequence getPageTitle(int position) {
        int res = getPageTitleRes(position);
        return res == 0 ? null : context.getString(res);
    }
}
