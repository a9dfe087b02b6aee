/*
 * Full-screen activity that hosts the theme store page in a fragment, under a bottom navigation
 * bar whose items are tinted to mark the selected page. On creation it closes at once when the
 * feature flag is off; otherwise it inflates the layout, binds nav clicks and shows the page named
 * in the launch intent, or the default page. Both showPage and nav clicks go through
 * updateNavColors, which posts the tinting to the main thread, and switchPage, which finds or
 * creates the single fragment and hands it to showFragment. Each resume records the show time and
 * resets the launcher badge.
 */
package com.bralerix.plugin.themestore;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.Analytics;
import com.ixvonix.lib.BadgeAlarmScheduler;
import com.ixvonix.lib.BaseAppCompatActivity;
import com.ixvonix.lib.ComponentUtils;
import com.ixvonix.lib.FeatureFlags;
import com.ixvonix.lib.SettingsUtils;
import com.ixvonix.lib.ThemeStoreContainerFragment;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.manager.App;

@BaseAppCompatActivity.PageName("page_theme_store")
public class ThemeStore extends BaseAppCompatActivity {

    /**
     * Key under which onResume stores the last time the store was shown.
     */
    public static final String LAST_SHOW_TIME_KEY = "THEME_STORE_LAST_SHOW_TIME";

    private Handler mainHandler;

    /**
     * Builds the main-looper handler on first use, checking again inside the lock so two threads
     * arriving together create only one.
     */
    public Handler getHandler() {
        if (mainHandler == null) {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    private static final String EXTRA_PAGE = "extra_page";

    /**
     * One, the number of Page constants; it sizes navItems so that a page's ordinal indexes its
     * nav view.
     */
    private static final int PAGE_COUNT = Page.values().length;

    /**
     * Filled lazily by switchPage, either from the fragment manager or as a new instance, and then
     * reused.
     */
    @Nullable
    private Fragment themeFragment = null;

    /**
     * Last fragment passed to showFragment, used to skip a transaction when the target is already
     * shown.
     */
    @Nullable
    private Fragment currentFragment = null;

    private ViewGroup bottomBar;
    private View[]    navItems;

    /**
     * Tints the clicked view as selected, then always switches to THEME, whichever item was
     * clicked.
     */
    private final View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // every navigation item leads to the theme page
            Page page = Page.THEME;
            updateNavColors(v);
            switchPage(page);
        }
    };

    /**
     * On API 21 and later the drawable is wrapped and tinted through DrawableCompat; if that
     * throws, drawable becomes null and the view keeps its old image. Below API 21 it is mutated
     * first, so the SRC_IN filter does not spread to other users of the same resource. A null view
     * or null drawable leaves everything unchanged.
     */
    public static void tintIcon(@Nullable ImageView iv, @ColorInt int color) {
        if (iv == null) return;
        Drawable drawable = iv.getDrawable();
        if (drawable == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, color);
            } catch (Exception e) {
                drawable = null;
            }
        } else {
            try {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                // Do nothing
            }
        }
        if (drawable != null) {
            iv.setImageDrawable(drawable);
            drawable.invalidateSelf();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature and fullscreen flag are set before super.onCreate and before any
        // content view, since requestWindowFeature fails once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // When THEME_STORE_ENABLED is false, the activity closes without building any views.
        if (!FeatureFlags.THEME_STORE_ENABLED) {
            finish();
        } else {
            initViews();
            restorePage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the store and opens ThemeActivity rather than returning to the previous
        // screen.
        finish();
        startActivity(new Intent(App.getAppContext(), ThemeActivity.class));
    }

    private void initViews() {
        setContentView(R.layout.activity_theme_store);
        // While this stays null, showPage and bindNavClicks do nothing.
        this.bottomBar = (ViewGroup) findViewById(R.id.bottom_bar_linear);
        bindNavClicks();
    }

    /**
     * A missing or empty EXTRA_PAGE shows the default page. A name that matches no Page makes
     * valueOf throw IllegalArgumentException, which also falls back to the default. For example
     * "THEME" selects the theme page, while "theme" fails because valueOf is case-sensitive.
     */
    private void restorePage() {
        final Intent intent = getIntent();
        try {
            final String pageString = intent.getStringExtra(EXTRA_PAGE);
            if (TextUtils.isEmpty(pageString)) {
                showPage(getDefaultPage());
                return;
            }

            Page page = Page.valueOf(pageString);
            showPage(page);
        } catch (IllegalArgumentException e) {
            showPage(getDefaultPage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Saves the current time under LAST_SHOW_TIME_KEY on every resume.
        SettingsUtils.putLong(this, LAST_SHOW_TIME_KEY, System.currentTimeMillis());
        ComponentName componentName = new ComponentName(App.getAppContext(), ThemeStore.class);
        ComponentUtils.clearBadge(App.getAppContext(), componentName);
        // Cancels any pending badge update before scheduling a new one.
        BadgeAlarmScheduler.cancelBadgeUpdate(App.getAppContext());
        BadgeAlarmScheduler.scheduleBadgeUpdate(App.getAppContext());
    }

    // ------------------------
    // state
    // ------------------------

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a recreation the default page is shown, whatever the launch intent named.
        showPage(getDefaultPage());
    }

    // ------------------------
    // routing
    // ------------------------
    private void showPage(final Page page) {
        if (bottomBar == null) {
            return;
        }

        selectNavItem(page);
        switchPage(page);
    }


    @NonNull
    protected Page getDefaultPage() {
        return Page.THEME;
    }

    private void selectNavItem(Page page) {
        // The page ordinal indexes navItems; if no view is found, null is passed and every item is
        // painted in the normal color.
        View navItem = getNavItem(page.ordinal());
        updateNavColors(navItem);
    }

    @Nullable
    private View getNavItem(final int position) {
        if (navItems == null || navItems.length == 0 || navItems.length <= position) {
            return null;
        }
        return navItems[position];
    }

    private void updateNavColors(@Nullable final View checkView) {
        if (navItems == null || navItems.length == 0) {
            return;
        }
        // Runs later on the UI thread, so the colors change after the current message finishes.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                // all views
                for (View navView : navItems) {
                    // Each item is expected to be a ViewGroup with an ImageView first and a
                    // TextView second; items that don't match are skipped, and unmatched children
                    // are left untinted.
                    if (navView == null || !(navView instanceof ViewGroup)) {
                        continue;
                    }
                    final ViewGroup nav = (ViewGroup) navView;
                    final int nChildCount = nav.getChildCount();
                    final View firstChild = nChildCount >= 1 ? nav.getChildAt(0) : null;
                    final View secondChild = nChildCount >= 2 ? nav.getChildAt(1) : null; // the bottom text
                    final ImageView iv = firstChild == null || !(firstChild instanceof ImageView) ? null : (ImageView) firstChild;
                    final TextView tv = secondChild == null || !(secondChild instanceof TextView) ? null : (TextView) secondChild;
                    final @ColorInt int color;
                    // Matching is by view ID, so every item sharing the clicked view's ID is
                    // painted as selected.
                    if (checkView != null && navView.getId() == checkView.getId()) {
                        color = getResources().getColor(R.color.navigation_selected);
                    } else {
                        color = getResources().getColor(R.color.navigation_normal);
                    }
                    tintIcon(iv, color);
                    if (tv != null) {
                        tv.setTextColor(color);
                    }
                }
            }
        });
    }

    // ------------------------
    // Page
    // ------------------------

    public void switchPage(Page page) {

        switch (page) {
            case THEME:
                if (themeFragment == null) {
                    // After a recreation the fragment manager has already restored the fragment.
                    themeFragment = getSupportFragmentManager().findFragmentByTag(ThemeStoreContainerFragment.class.getName());
                }
                if (themeFragment == null) {
                    themeFragment = new ThemeStoreContainerFragment(); // lazy load
                }
                showFragment(themeFragment);
                break;
        }
    }

    private void showFragment(Fragment targetFragment) {
        // Showing the same fragment again returns early, which also avoids a second analytics
        // event.
        if (currentFragment == targetFragment) {
            return;
        }
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The theme fragment is hidden first; when it is also the target, the later show in the
        // same transaction leaves it visible.
        if (themeFragment != null) {
            fragmentTransaction.hide(themeFragment);
        }
        currentFragment = targetFragment;
        if (targetFragment.isAdded()) {
            // commitAllowingStateLoss avoids an exception when this runs after state has been
            // saved, at the cost of the change possibly being lost.
            fragmentTransaction.show(targetFragment).commitAllowingStateLoss();
        } else {
            // The class name is the tag that switchPage looks up after a recreation.
            fragmentTransaction.add(R.id.fragment_content, targetFragment, targetFragment.getClass().getName()).show(targetFragment)
                    .commitAllowingStateLoss();
        }
        // Runs the commit at once, so isAdded reports true on the next call.
        getSupportFragmentManager().executePendingTransactions();
        Analytics.logEvent(App.getAppContext(), "theme_store_theme");
    }

    /**
     * Ordinals index navItems, so a new constant needs a nav view in bindNavClicks and a case in
     * switchPage.
     */
    public enum Page {
        THEME,
    }

    // ------------------------
    // View Binding
    // ------------------------

    private void bindNavClicks() {
        if (this.bottomBar == null) {
            return;
        }
        // A slot stays null when its view is missing from the layout, and null slots are skipped
        // when listeners are bound.
        this.navItems = new View[PAGE_COUNT];
        navItems[Page.THEME.ordinal()] = bottomBar.findViewById(R.id.item_theme_ll);

        for (View navItem : navItems) {
            if (navItem != null) {
                navItem.setOnClickListener(navClickListener);
            }
        }
    }
}
