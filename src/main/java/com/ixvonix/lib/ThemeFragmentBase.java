/*
 * Base for theme-store fragments that read display options from their arguments. onCreateView
 * inflates the subclass layout and reads a background color, an ad-tag flag and an ad-tag corner.
 * It then applies the color to the root view. Integer.MAX_VALUE stands for "no color", so the
 * layout's own background is kept when no color is set. createArgs builds the color and flag
 * entries; subclasses add the corner under AD_TAG_POS_KEY.
 */
package com.ixvonix.lib;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ThemeFragmentBase extends BaseFragment {
    protected static final String BG_COLOR_KEY = "KEY_BG_COLOR";
    protected static final String DISABLE_AD_TAG_KEY = "KEY_DISABLE_AD_TAG";
    protected static final String AD_TAG_POS_KEY = "KEY_AD_TAG_POS";
    protected static final AdPosition.Corner DEFAULT_AD_TAG_POS = AdPosition.Corner.BOTTOM_RIGHT;

    protected RecyclerView recyclerView;
    /**
     * Integer.MAX_VALUE means no color was given.
     */
    protected int bgColor = Integer.MAX_VALUE;
    protected boolean disableAdTag = false;
    protected AdPosition.Corner adTagPos = DEFAULT_AD_TAG_POS;

    public ThemeFragmentBase() {
        // Required empty public constructor
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @CallSuper
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);

        final Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 for a missing key. So arguments without this key set bgColor
            // to 0, a fully transparent color, rather than leaving it at the MAX_VALUE sentinel.
            int theBgColor = args.getInt(BG_COLOR_KEY);
            if (theBgColor != Integer.MAX_VALUE) {
                bgColor = theBgColor;
            }

            disableAdTag = args.getBoolean(DISABLE_AD_TAG_KEY);
            // An absent or empty name keeps the current corner.
            if (!TextUtils.isEmpty(args.getString(AD_TAG_POS_KEY))) {
                try {
                    adTagPos = AdPosition.Corner.valueOf(args.getString(AD_TAG_POS_KEY));
                } catch (Exception e) {
                    // valueOf throws for a name that is not a constant of Corner, such as
                    // "MIDDLE", and the default corner is used instead.
                    adTagPos = DEFAULT_AD_TAG_POS;
                }
            }
        }

        if (bgColor != Integer.MAX_VALUE) {
            view.setBackgroundColor(bgColor);
        }

        return view;
    }

    @LayoutRes
    abstract protected int getLayoutRes();

    @NonNull
    protected static Bundle createArgs(@ColorInt int bgColor, boolean disableAdTag) {
        Bundle args = new Bundle();
        args.putInt(BG_COLOR_KEY, bgColor);
        args.putBoolean(DISABLE_AD_TAG_KEY, disableAdTag);
        return args;
    }
}
