/*
 * Theme-store container fragment that hosts a pager built from ThemeStorePagerAdapter and enables
 * back navigation. A "back to home" hit area in its layout forwards clicks to the hosting
 * activity's back handling.
 */
package com.ixvonix.lib;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.emoji.samsungemoji.R;

public class ThemeStoreContainerFragment extends BaseThemeFragment {
    @Override
    protected ThemePagerAdapter createPagerAdapter() {
        // The child fragment manager ties the pager's pages to this fragment's lifecycle, not to
        // the activity's.
        return new ThemeStorePagerAdapter(getActivity(), getChildFragmentManager());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Both checks allow a null view from the base class and a layout without the hit area.
        if (null != view) {
            View hitArea = view.findViewById(R.id.back_to_home_hit_area);
            if (null != hitArea) {
                hitArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        // getActivity is null once the fragment is detached, so a late click is
                        // ignored.
                        if (null != activity) {
                            activity.onBackPressed();
                        }
                    }
                });
            }
        }

        return view;
    }

    @LayoutRes
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_theme_store_theme_container;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }
}
