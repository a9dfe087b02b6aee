package com.ixvonix.lib;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.emoji.samsungemoji.R;

/**
 * A page of theme lists: inflates the subclass's layout, puts its pager adapter into the layout's
 * ViewPager and shows the back control when back is enabled.
 */
public abstract class BaseThemeFragment extends BaseFragment {

    protected abstract ThemePagerAdapter createPagerAdapter();

    @LayoutRes
    protected abstract int getLayoutRes();

    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.theme_pager);
        pager.setAdapter(createPagerAdapter());
        view.findViewById(R.id.back_to_home_hit_area).setVisibility(isBackEnabled() ? View.VISIBLE : View.GONE);
        return view;
    }
}
