/*
 * Chooses the first page by whether the target keyboard package is installed: the splash fragment
 * if it is, the install fragment if not. On the install page, the install prompt is offered once
 * after the first resume. Each back press then tries the prompt, then the exit dialog, before the
 * default back. A result for the exit-guide request code finishes the activity.
 */
package com.bralerix.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ixvonix.lib.PackageUtils;
import com.ixvonix.lib.SplashFragment;
import com.ixvonix.lib.SplashInstallFragment;
import com.ixvonix.lib.ThemeStateManager;

/**
 * The launcher: the splash, which opens the main screen, or the install page while the keyboard
 * the theme is for is missing. On the install page, the first show and each back press offer the
 * install prompt, then the exit guide or dialog.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Request code that the exit guide is expected to be started with. Any result for it, whatever
     * the result code, closes the splash.
     */
    public static final int REQUEST_CODE_EXIT_GUIDE = 1001;

    /**
     * Limits the automatic prompt offer to one per activity instance. It is a plain field, so a
     * recreated activity offers the prompt again.
     */
    private boolean promptOffered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the page itself, so adding it again would
        // stack a second fragment in android.R.id.content.
        if (savedInstanceState == null) {
            String target = ThemeStateManager.getInstance().getTargetApp(this).getPackageName();
            Fragment page = PackageUtils.isPackageInstalled(this, target)
                    ? SplashFragment.newInstance()
                    : SplashInstallFragment.newInstance(target);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, page)
                    .commit();
        }
    }

    @Override
    protected void onPostResume() {
        // super.onPostResume is where FragmentActivity resumes its fragments, so the install page
        // is resumed before the prompt is offered.
        super.onPostResume();
        SplashInstallFragment install = getInstallPage();
        if (install != null && !promptOffered) {
            promptOffered = true;
            install.tryShowInstallPrompt();
        }
    }

    @Override
    public void onBackPressed() {
        SplashInstallFragment install = getInstallPage();
        // The || short-circuits. If the prompt shows, the exit dialog is not tried. Only when
        // neither shows does back fall through to the default.
        if (install != null && (install.tryShowInstallPrompt() || install.showExitDialog())) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EXIT_GUIDE) {
            finish();
        }
    }

    /**
     * Returns null whenever the page is the SplashFragment or no fragment is attached.
     */
    private SplashInstallFragment getInstallPage() {
        Fragment page = getSupportFragmentManager().findFragmentById(android.R.id.content);
        return page instanceof SplashInstallFragment ? (SplashInstallFragment) page : null;
    }
}
