package com.bralerix.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ViewStubCompat;
import android.view.ViewGroup;

import com.bralerix.plugin.themestore.ThemeStoreSplash;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.BackDialogPresenter;
import com.ixvonix.lib.GuideManager;
import com.ixvonix.lib.GuideListener;
import com.ixvonix.lib.GuideStepTwoController;
import com.ixvonix.lib.GuideViewFactory;
import com.ixvonix.lib.RateDialogHelper;
import com.ixvonix.lib.SettingsUtils;
import com.ixvonix.lib.ThemeStateManager;

/**
 * The app's main screen, opened by the splash with its launch extras: the guide page for the
 * theme's state and the step-two hint. Back offers the rating, then the back dialog.
 */
public class ThemeActivity extends AppCompatActivity {
    private BackDialogPresenter backDialogPresenter;
    private RateDialogHelper rateDialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        createStoreShortcut();
        backDialogPresenter = new BackDialogPresenter(this);
        rateDialogHelper = new RateDialogHelper(this);
        new GuideStepTwoController().showGuide((ViewStubCompat) findViewById(R.id.guide_step_two_stub));
        // The splash opens this screen without skip_splash once its ad has loaded: that ad shows
        // here, the way the splash's own finish shows it. The timeout adds skip_splash.
        if (savedInstanceState == null && !getIntent().getBooleanExtra("skip_splash", false)) {
            GuideManager.getInstance().showSplash(null, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewGroup guide = (ViewGroup) findViewById(R.id.guide_container);
        guide.removeAllViews();
        guide.addView(GuideViewFactory.create(new GuideListener()).createView(this));
    }

    @Override
    public void onBackPressed() {
        if (rateDialogHelper.showRateIfNeeded(this, null)
                || backDialogPresenter.showForPackage(ThemeStateManager.getInstance().getTargetApp(this).getPackageName())) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Asks the launcher once for the theme store's shortcut, which opens ThemeStoreSplash.
     */
    private void createStoreShortcut() {
        if (SettingsUtils.getBoolean(this, "THEME_STORE_SHORTCUT_CREATED", false)) {
            return;
        }
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, "theme_store")
                .setShortLabel(getString(R.string.theme_store_tab_theme))
                .setIcon(IconCompat.createWithResource(this, R.drawable.ic_theme))
                .setIntent(new Intent(this, ThemeStoreSplash.class).setAction(Intent.ACTION_MAIN))
                .build();
        if (ShortcutManagerCompat.requestPinShortcut(this, shortcut, null)) {
            SettingsUtils.putBoolean(this, "THEME_STORE_SHORTCUT_CREATED", true);
        }
    }
}
