/*
 * Drives the step-two overlay inside the inflated container. The constructor looks up the finger,
 * lock and text images. bindStep, for step two only, sets margins from dimension resources,
 * assigns the step's drawables and starts a looping finger animation. startAnimation and
 * stopAnimation share the single animator field, so a restart cancels the running animator first
 * and a stop clears it.
 */
package com.ixvonix.lib;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ikeyboard.emoji.samsungemoji.R;

public class GuideStepTwoView {

    /**
     * Length of one pass of the finger movement; with reverse repeat, one full there-and-back
     * cycle takes 800 ms.
     */
    private int durationMs = 400;
    private ImageView fingerView;
    private ImageView textView;
    private ImageView lockView;
    private ObjectAnimator animator;

    private View rootView;

    protected GuideStepTwoView(FrameLayout root) {
        rootView = root;
        fingerView = (ImageView) rootView.findViewById(R.id.guide_step_finger);
        lockView = (ImageView) rootView.findViewById(R.id.guide_lock);
        textView = (ImageView) rootView.findViewById(R.id.guide_step_txt);
    }

    /**
     * Only STEP_TWO is handled; any other value reaches default and leaves the views and the
     * animation untouched.
     */
    public void bindStep(int step, Context context) {
        switch (step) {
            case GuideStepTwoController.STEP_TWO:
                layoutViews(context);
                showStepTwoImages();
                startAnimation();
                break;
            default:
                break;
        }
    }

    private void showStepTwoImages() {
        textView.setImageResource(R.drawable.guide_step_two_txt);
        fingerView.setImageResource(R.drawable.guide_step_two_finger);
    }

    private void layoutViews(Context context) {
        lockView.setVisibility(View.VISIBLE);
        // getDimension already returns pixels, and COMPLEX_UNIT_PX passes the value through
        // unchanged, so this is the pixel size truncated to int; 24.6 px becomes 24.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.guide_step_two_finger_margin_horizontal),
                context.getResources().getDisplayMetrics());
        // The cast requires the text image's parent to give it margin-capable params; the existing
        // params are changed and set back so the new margins take effect.
        FrameLayout.MarginLayoutParams textParams = (FrameLayout.MarginLayoutParams) textView.getLayoutParams();
        textParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.guide_step_two_txt_margin_top),
                context.getResources().getDisplayMetrics());
        textParams.rightMargin = margin;
        textView.setLayoutParams(textParams);

        // New params replace whatever the layout file set, anchoring the finger to the top-end
        // corner at wrap-content size.
        FrameLayout.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.guide_step_two_finger_margin_top),
                context.getResources().getDisplayMetrics());
        // Both side margins get the same value, so the gap from the end edge is the same whichever
        // side END resolves to.
        layoutParams.rightMargin = margin;
        layoutParams.leftMargin = margin;
        fingerView.setLayoutParams(layoutParams);
    }

    public void startAnimation() {
        // Cancelling any earlier animator keeps two animators from driving the same translation
        // properties at once.
        if (animator != null) {
            animator.cancel();
        }
        fingerView.clearAnimation();
        // Translation values are in pixels: the finger moves 40 px up and 40 px right, then
        // REVERSE brings it back, repeating until cancelled.
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -40);
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, 40);
        animator = ObjectAnimator.ofPropertyValuesHolder(fingerView, holderX, holderY);
        animator.setDuration(durationMs);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        fingerView.clearAnimation();
        // cancel() leaves the finger wherever it had moved to; nulling the field makes the next
        // startAnimation build a fresh animator.
        animator = null;
    }
}
