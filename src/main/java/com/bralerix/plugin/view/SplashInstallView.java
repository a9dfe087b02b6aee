/*
 * Gives an inflated layout's image, text and button simple setters, and runs a bounce animation on
 * the button that pause and resume stop and start. The dialog hooks map onto the same two calls.
 * The child views and the animator exist only after onFinishInflate, so every other method needs
 * inflation to have finished.
 */
package com.bralerix.plugin.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.BounceAnimator;

/**
 * The install page: a round image, a description and an install button that bounces while the
 * page is shown and no dialog covers it.
 */
public class SplashInstallView extends LinearLayout {
    private ImageView roundImage;
    private TextView description;
    private View installButton;
    private ObjectAnimator bounce;

    public SplashInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        roundImage = (ImageView) findViewById(R.id.install_round_image);
        description = (TextView) findViewById(R.id.install_description);
        installButton = findViewById(R.id.install_button);
        // Created here rather than in the constructor because installButton is found only once the
        // children have been inflated.
        bounce = BounceAnimator.createBounce(installButton, false);
    }

    public void setRoundImageResource(int resId) {
        roundImage.setImageResource(resId);
    }

    public void setRoundImageUrl(String url) {
        // Loads asynchronously through Glide into the round image, tied to this view's context.
        Glide.with(getContext()).load(url).into(roundImage);
    }

    public void setInstallDescription(CharSequence text) {
        description.setText(text);
    }

    public void setOnInstallListener(View.OnClickListener listener) {
        installButton.setOnClickListener(listener);
    }

    public void resume() {
        // The isStarted check keeps repeated resume calls from restarting an animation already in
        // progress.
        if (!bounce.isStarted()) {
            bounce.start();
        }
    }

    public void pause() {
        // Cancels and leaves the button where the animation stopped; a later resume starts it
        // again.
        bounce.cancel();
    }

    public void onDialogShown() {
        pause();
    }

    public void onDialogDismissed() {
        resume();
    }
}
