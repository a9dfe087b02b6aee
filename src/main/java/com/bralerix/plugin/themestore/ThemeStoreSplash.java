/*
 * Full-screen activity shown before the theme store: it places a NativeSplashLoader fragment and
 * waits for its callback to pick the next step. If an ad is ready and GuideManager shows it for
 * result, the activity waits for request code 101 in onActivityResult before opening ThemeStore.
 * Otherwise it opens ThemeStore and finishes at once. Back leaves for ThemeActivity instead.
 */
package com.bralerix.plugin.themestore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.Analytics;
import com.ixvonix.lib.BaseAppCompatActivity;
import com.ixvonix.lib.FeatureFlags;
import com.ixvonix.lib.GuideManager;
import com.ixvonix.lib.NativeSplashLoader;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.manager.App;

@BaseAppCompatActivity.PageName("page_theme_store_splash")
public class ThemeStoreSplash extends BaseAppCompatActivity implements NativeSplashLoader.Callback2 {

    private Handler mainHandler;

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

    @Nullable
    private Fragment splashFragment = null;

    private Fragment currentFragment = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // When THEME_STORE_ENABLED is false, the activity closes before any layout or splash is
        // loaded.
        if (!FeatureFlags.THEME_STORE_ENABLED) {
            finish();
        } else {
            setupLayout();
            loadSplashFragment();
        }
    }

    /**
     * When adReady is true and GuideManager opens the ad, the flow continues with request code 101
     * and resumes in onActivityResult. Otherwise it goes straight to ThemeStore.
     */
    @Override
    public void onResult(boolean adReady, int adUnit) {
        if (adReady && GuideManager.getInstance().showNativeAdForResult(adUnit, this, null, 101)) {
            // Only the event is logged here; the activity stays open until the ad screen returns.
            Analytics.logEvent(App.getAppContext(), "theme_store_splash_ad_ready");
        } else {
            startActivity(new Intent(this, ThemeStore.class));
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for request 101 continues to ThemeStore, whether or not the ad finished.
        if(requestCode == 101){ // guide
            startActivity(new Intent(this, ThemeStore.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(App.getAppContext(), ThemeActivity.class));
    }

    private void setupLayout() {
        // Reuses ThemeStore's layout, which supplies the fragment_content container that
        // showFragment adds into.
        setContentView(R.layout.activity_theme_store);
    }

    private void loadSplashFragment() {
        NativeSplashLoader splash = NativeSplashLoader.newInstance();
        // The callback is set before the fragment is shown, so onResult can reach this activity.
        splash.setCallback(this);
        showFragment(splash);
        // Assigned only after the first showFragment, so that call skips the hide; any later call
        // hides the splash before showing its target.
        splashFragment = splash;
    }


    // ------------------------
    // state
    // ------------------------
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only calls super; unlike ThemeStore, no page is shown again after a recreation.
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showFragment(Fragment targetFragment) {
        // Returns early for the fragment already shown, so no duplicate transaction or analytics
        // event follows.
        if (currentFragment == targetFragment) {
            return;
        }
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (splashFragment != null) {
            fragmentTransaction.hide(splashFragment);
        }
        currentFragment = targetFragment;
        if (targetFragment.isAdded()) {
            fragmentTransaction.show(targetFragment).commitAllowingStateLoss();
        } else {
            fragmentTransaction.add(R.id.fragment_content, targetFragment, targetFragment.getClass().getName()).show(targetFragment)
                    .commitAllowingStateLoss();
        }
        // Applies the commit at once, so the splash is attached before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
        Analytics.logEvent(App.getAppContext(), "theme_store_splash");
    }
}
