/*
 * A loading layout that, once inflated, binds its children, picks a logo and starts an endless
 * Y-axis spin of the icon. start runs two loops on one Handler: one cycles the icon through five
 * drawables every 600 ms, the other counts from 0 to 100 percent, one step per interval, changing
 * the status text at two random marks. stop cancels both loops and the spin.
 */
package com.ixvonix.lib;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ikeyboard.emoji.samsungemoji.R;

import java.util.Random;

public class LoadingView extends RelativeLayout {
    private static final int timeoutMs = 7 * 1000;
    private static final int shortTimeoutMs = 3 * 1000;
    /**
     * Delay in ms between progress steps; it stays 0 unless setInterval runs, and each step is
     * rescheduled with whatever value it holds at that moment.
     */
    private int interval;
    private ImageView loadingIcon;
    private int[] loadingFrames = new int[]{
            R.drawable.loading1, R.drawable.loading2, R.drawable.loading3,
            R.drawable.loading4, R.drawable.loading5};
    private int frameIndex = 0;

    private int progressValue = 0;
    private static final int maxProgress = 100;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView statusText;
    /**
     * Static, so both marks are drawn once when the class loads and are shared by every instance:
     * the first falls in 20 to 54 and the second in 55 to 79, so the first always comes earlier.
     */
    private static final int progressMarkFirst = new Random().nextInt(35) + 20;
    private static final int progressMarkSecond = new Random().nextInt(25) + 55;
    private ImageView logoView;

    private static final int lowProgressBound = 70;
    private static final int midProgressBound = 30;
    private static final int frameDelayMs = 600;

    /**
     * A no-argument Handler posts to the looper of the thread that creates the view, so both loops
     * run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable frameRunnable = new Runnable() {
        public void run() {
            nextFrame();
        }
    };
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            advanceProgress();
        }
    };
    private ValueAnimator rotateAnimator;
    private LocalBroadcastManager broadcastManager;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the view up once its children are inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialize(null);
    }

    protected void initialize(Bundle savedInstanceState) {
        // Views are bound first because setLogo and startRotation use the fields that bindViews
        // fills.
        bindViews();
        setLogo();
        startRotation();
    }

    private void bindViews() {
        logoView = (ImageView) findViewById(R.id.iv_keyboard_logo);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        statusText = (TextView) findViewById(R.id.tv_status);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        progressText = (TextView) findViewById(R.id.tv_progress);
    }

    private void setLogo() {
        if (!FeatureFlags.KIKA_LOGO_ENABLED) {
            logoView.setImageResource(R.drawable.logo_with_word_ikey);
        } else {
            logoView.setImageResource(R.drawable.logo_with_word_kika);
        }
    }

    private void startRotation() {
        // The spin starts on inflation and runs whether or not start is called, one turn every 1.2
        // s.
        rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotationY", 0.0f, 360f).setDuration(1200);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    public void setInterval(int timeInterval) {
        interval = timeInterval;
    }

    public void start() {
        scheduleFrame();
        scheduleProgress();
    }

    private void scheduleFrame() {
        // Removing before posting keeps at most one pending frame step, so calling start twice
        // does not double the speed.
        handler.removeCallbacks(frameRunnable);
        handler.postDelayed(frameRunnable, frameDelayMs);
    }

    private void scheduleProgress() {
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, interval);
    }

    private void nextFrame() {
        // Wraps around the five frames: index 4 goes back to 0.
        frameIndex = (frameIndex + 1) % loadingFrames.length;
        loadingIcon.setImageResource(loadingFrames[frameIndex]);
        scheduleFrame();
    }

    /**
     * One percent per step, so the run takes about 100 intervals, 5 s at 50 ms; once the count
     * reaches 100 no further step is posted and the loop ends.
     */
    private void advanceProgress() {
        if (progressValue < maxProgress) {
            progressValue++;
            progressBar.setProgress(progressValue);
            progressText.setText(progressValue + "%");
            // Each value is reached once per run, so each status change happens exactly once.
            if (progressValue == progressMarkFirst) {
                statusText.setText(com.monti.lib.cw.R.string.check_progress_2);
            } else if (progressValue == progressMarkSecond) {
                statusText.setText(com.monti.lib.cw.R.string.check_progress_3);
            }
            scheduleProgress();
        }
    }

    public void stop() {
        release();
    }

    /**
     * stop requires that onFinishInflate ran, since it cancels the animator and clears the icon
     * set up there.
     */
    private void release() {
        handler.removeCallbacks(frameRunnable);
        handler.removeCallbacks(progressRunnable);
        frameRunnable = null;
        progressRunnable = null;
        rotateAnimator.cancel();
        loadingIcon.clearAnimation();
    }
}
