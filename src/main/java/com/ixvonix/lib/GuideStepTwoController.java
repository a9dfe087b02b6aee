/*
 * Shows a one-time second guide step as an overlay. showGuide returns at once when promotion is
 * not allowed or the step's preference flag is already set. Otherwise it inflates the stub into a
 * FrameLayout and hands it to a GuideStepTwoView, which lays out and animates the finger image.
 * Showing the step writes the flag on a background thread, so later calls skip the overlay. A
 * click anywhere on the overlay hides it and stops the animation.
 */
package com.ixvonix.lib;

import android.content.SharedPreferences;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.bralerix.plugin.manager.App;

public class GuideStepTwoController {

    /**
     * Boolean preference key; once it is true the step counts as shown and showGuide does nothing.
     */
    private final String prefKey = "com.kikatech.theme.shared.preference.key.GUIDE_STEP_TWO";
    private boolean shouldSkip;
    protected static final int STEP_TWO = 2;
    /**
     * Only ever set to STEP_TWO in this class, so the click listener's step check passes whenever
     * the overlay is clicked.
     */
    private int currentStep = STEP_TWO;

    /**
     * Either condition alone is enough to skip: promotion being disallowed or the flag already
     * being stored.
     */
    private boolean shouldSkipGuide() {
        return (!PromoController.isAllowed() || isGuideStepTwoShown());
    }

    protected boolean isGuideStepTwoShown() {
        return getPrefs().getBoolean(prefKey, false);
    }

    private SharedPreferences getPrefs() {
        return BoostPrefs.getPreferences(App.getAppContext());
    }

    /**
     * commit() writes synchronously, so it goes through App.runInBackground rather than running on
     * the caller's thread.
     */
    private void markGuideStepTwoShown() {
        App.runInBackground(new Runnable() {
            @Override
            public void run() {
                getPrefs().edit().putBoolean(prefKey, true).commit();
            }
        });
    }

    /**
     * The container is made visible before binding, so the layout changes and the finger animation
     * start on a shown view; only then is the step recorded.
     */
    private void showStepTwo(FrameLayout root, GuideStepTwoView guideView) {
        setStep(STEP_TWO);
        root.setVisibility(View.VISIBLE);
        guideView.bindStep(STEP_TWO, root.getContext());
        markGuideStepTwoShown();
    }

    private View.OnClickListener createClickListener(final FrameLayout root, final GuideStepTwoView guideView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentStep == STEP_TWO) {
                    hideView(root);
                    guideView.stopAnimation();
                }
            }
        };
    }

    private void hideView(View root) {
        root.setVisibility(View.GONE);
    }

    private void setStep(int step) {
        currentStep = step;
    }

    public void showGuide(ViewStubCompat guideStub) {
        shouldSkip = shouldSkipGuide();
        if (shouldSkip) {
            return;
        }
        // A ViewStubCompat can be inflated only once, and the skip check above returns before this
        // point when the step was already shown.
        FrameLayout inflatedContainer = (FrameLayout) guideStub.inflate();
        final GuideStepTwoView guideView = new GuideStepTwoView(inflatedContainer);
        inflatedContainer.setOnClickListener(createClickListener(inflatedContainer, guideView));
        if (!shouldSkip) {
            showStepTwo(inflatedContainer, guideView);
        }
    }

}
