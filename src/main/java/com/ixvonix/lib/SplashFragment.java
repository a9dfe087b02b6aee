/*
 * Runs a splash screen with a spinning, frame-cycling loading image and a percentage that counts
 * up, then either starts ThemeActivity or returns a result to its caller. Three runnables share
 * one Handler: a frame swap every 600 ms, a one-percent progress tick, and a timeout that leaves
 * with skipSplash true. With a network, it waits for a splash ad through a GuideManager callback
 * and local broadcasts, leaving early once the ad is loaded or shown. Without a network, it ticks
 * faster and times out sooner. A system-dialog-close broadcast finishes the activity and turns
 * every later call to openMainActivity into a no-op.
 */
package com.ixvonix.lib;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ikeyboard.emoji.samsungemoji.R;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.manager.App;

import java.util.Random;

public class SplashFragment extends Fragment {

    private static final int FRAME_INTERVAL_MS = 600;
    /**
     * Progress rises one percent per tick, so reaching 100 takes about 7 s online (70 ms × 100)
     * and 3 s offline (30 ms × 100), the same as each timeout.
     */
    private static final int NETWORK_TICK_MS = 70;
    private static final int OFFLINE_TICK_MS = 30;

    private static final int MAX_PROGRESS = 100;

    /**
     * After this delay the splash leaves with skipSplash true, whether or not an ad has arrived.
     */
    private static final int NETWORK_TIMEOUT_MS = 7000;
    private static final int OFFLINE_TIMEOUT_MS = 3000;

    /**
     * Picked once per process because the fields are static: the second message appears at a
     * random percent from 20 to 54, the third from 55 to 79, so the second always comes first.
     */
    private static final int PROGRESS_MESSAGE_2_AT = new Random().nextInt(35) + 20;
    private static final int PROGRESS_MESSAGE_3_AT = new Random().nextInt(25) + 55;

    /**
     * Argument key; when true the splash shows the splash ad and returns RESULT_OK instead of
     * starting ThemeActivity.
     */
    public static final String KEY_DISABLE_GO_TO_MAIN = "ARGUMENT_KEY_DISABLE_GO_TO_MAIN";

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    public static SplashFragment newInstance(boolean disableGoToMain) {
        SplashFragment fragment = new SplashFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_DISABLE_GO_TO_MAIN, disableGoToMain);
        fragment.setArguments(bundle);
        return fragment;
    }

    private int progressInterval;
    private int timeoutMs;

    private boolean disableGoToMain = false;

    private LocalBroadcastManager localBroadcastManager;

    private AdLoadedReceiver adReceiver;
    private ImageView logoView;
    private ImageView loadingView;
    private TextView statusText;
    private ProgressBar progressBar;
    private TextView progressText;
    private ValueAnimator spinAnimator;
    /**
     * Once set, openMainActivity returns at once, so neither the timeout nor an ad can start
     * another screen.
     */
    private boolean systemDialogClosed;

    /**
     * Registered on the host activity in onViewCreated and removed in openMainActivity or
     * onDestroyView.
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    systemDialogClosed = true;
                    getActivity().finish();
                }
            }
        }
    };

    private int frameIndex = 0;
    /**
     * advanceFrame cycles through these in order, wrapping from the fifth image back to the first.
     */
    private int[] loadingFrames = {
            R.drawable.loading1,
            R.drawable.loading2,
            R.drawable.loading3,
            R.drawable.loading4,
            R.drawable.loading5
    };

    private int progress = 0;

    /**
     * Bound to the thread that creates the fragment, so every runnable posted here runs on that
     * thread and may update views.
     */
    private Handler handler = new Handler();

    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            advanceFrame();
        }
    };

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            tickProgress();
        }
    };

    /**
     * Posted once, timeoutMs after onViewCreated; it opens the main screen with skip_splash set.
     */
    protected Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            openMainActivity(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_splash, container, false);
        ScreenSize.setBackground(getContext(), R.drawable.splash_bg, root);
        logoView = (ImageView) root.findViewById(R.id.iv_keyboard_logo);
        loadingView = (ImageView) root.findViewById(R.id.iv_loading);
        statusText = (TextView) root.findViewById(R.id.tv_status);
        progressBar = (ProgressBar) root.findViewById(R.id.pb_loading);
        progressText = (TextView) root.findViewById(R.id.tv_progress);
        setLogoImage();
        startLoadingSpin();
        // Must be set before onViewCreated, which registers the ad receiver through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments, as with the no-argument newInstance, lead to the normal ThemeActivity
        // start.
        Bundle args = getArguments();
        if (args != null) {
            disableGoToMain = args.getBoolean(KEY_DISABLE_GO_TO_MAIN);
        } else {
            disableGoToMain = false;
        }
        registerCloseReceiver();
        // Network state decides the tick speed, the timeout and whether an ad is awaited; offline,
        // no ad receiver is registered and no load starts.
        boolean inNetwork = RateChecker.isNetworkAvailable(getContext());
        if (inNetwork) {
            progressInterval = NETWORK_TICK_MS;
            timeoutMs = NETWORK_TIMEOUT_MS;
            // Registered before the ready check; if the ad is already loaded, the branch below
            // unregisters it at once.
            registerAdReceiver();
            // An ad that is already loaded leaves immediately with skipSplash true, before any
            // runnable is posted and without reporting the event.
            if (isAdReady()) {
                stopTimers();
                unregisterAdReceiver();
                openMainActivity(true);
                return;
            } else if (!isAdReady()) {
                // Starts the load; onAdShown from the listener stops the runnables and leaves with
                // skipSplash false.
                loadAd();
            } else {
                timeoutMs -= OFFLINE_TIMEOUT_MS;
            }
        } else {
            progressInterval = OFFLINE_TICK_MS;
            timeoutMs = OFFLINE_TIMEOUT_MS;
            Toast.makeText(getContext(), R.string.out_of_network, Toast.LENGTH_SHORT).show();
        }

        // All three runnables start only after the branch above has set progressInterval and
        // timeoutMs, for example 70 ms and 7000 ms online.
        scheduleFrameAdvance();
        scheduleProgressTick();
        scheduleTimeout();

        // Reached both when waiting for an ad online and in the offline case.
        reportSplashEvent();

    }

    protected boolean isAdReady() {
        return GuideManager.getInstance().isSplashAdLoaded();
    }

    /**
     * A completed load closes the splash with skipSplash false, so no skip_splash extra is added.
     */
    protected void loadAd() {
        GuideManager.getInstance().loadSplashAd(new GuideListener() {
            @Override
            public void onAdShown() {
                stopTimers();
                unregisterAdReceiver();
                openMainActivity(false);
            }
        });
    }

    private void reportSplashEvent() {
        // Records whether Wi-Fi is on; a subclass can switch this off by overriding
        // shouldReportEvent.
        if (shouldReportEvent()) {
            ToolManager.getInstance().setWifiEnabled(WifiUtils.isWifiEnabled(App.getAppContext()));
        }
    }

    protected boolean shouldReportEvent() {
        return true;
    }

    /**
     * Both receivers and all pending runnables are removed here, so none of them fires against a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterAdReceiver();
        unregisterCloseReceiver();
        stopTimers();
    }

    private void setLogoImage() {
        // The pro flag takes priority over the brand-logo flag; in the brand branch one of two
        // word logos is chosen by the current keyboard's package name.
        if (FeatureFlags.isPro) {
            logoView.setImageResource(R.drawable.ic_logo_pro);
        } else if (!FeatureFlags.useBrandLogo) {
            logoView.setImageResource(R.drawable.logo_with_word_ikey);
        } else {
            String packageName = ThemeStateManager.getInstance().getCurrentKeyboard(getContext()).getPackageName();
            if (packageName.equals("com.emoji.ikeyboard")) {
                logoView.setImageResource(R.drawable.logo_with_word_ikey);
            } else {
                logoView.setImageResource(R.drawable.logo_with_word_kika);
            }
        }
    }

    private void startLoadingSpin() {
        // Flips the image around its vertical axis every 1.2 s, indefinitely, on top of the frame
        // swaps.
        spinAnimator = ObjectAnimator.ofFloat(loadingView, "rotationY", 0f, 360f).setDuration(1200);
        spinAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        spinAnimator.start();
    }

    /**
     * Removing before posting keeps at most one pending copy of the runnable, so calling this
     * again never stacks callbacks.
     */
    private void scheduleFrameAdvance() {
        handler.removeCallbacks(frameRunnable);
        handler.postDelayed(frameRunnable, FRAME_INTERVAL_MS);
    }

    private void scheduleProgressTick() {
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, progressInterval);
    }

    private void scheduleTimeout() {
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, timeoutMs);
    }

    private void advanceFrame() {
        // At index 4 the next frame is (4 + 1) % 5 = 0, the first image.
        frameIndex = (frameIndex + 1) % loadingFrames.length;
        loadingView.setImageResource(loadingFrames[frameIndex]);
        scheduleFrameAdvance();
    }

    private void tickProgress() {
        // The tick chain stops at 100 on its own; reaching 100 does not leave the splash, only the
        // timeout or an ad does.
        if (progress >= MAX_PROGRESS) {
            return;
        }
        progress += 1;
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
        // Exact equality is enough because progress rises one step at a time and passes through
        // every value from 1 to 100.
        if (progress == PROGRESS_MESSAGE_2_AT) {
            statusText.setText(com.monti.lib.cw.R.string.check_progress_2);
        } else if (progress == PROGRESS_MESSAGE_3_AT) {
            statusText.setText(com.monti.lib.cw.R.string.check_progress_3);
        }
        scheduleProgressTick();
    }

    /**
     * Broadcast path for a loaded ad; it leaves with skipSplash false, like the listener path.
     */
    private void onAdLoaded() {
        openMainActivity(false);
    }

    /**
     * Does nothing after a system-dialog close. With disableGoToMain it shows the splash ad and
     * returns RESULT_OK with from_splash. Otherwise it starts ThemeActivity and finishes the host
     * activity. true adds skip_splash.
     */
    protected void openMainActivity(boolean skipSplash) {
        if (systemDialogClosed) {
            return;
        }
        // From here on a system-dialog close no longer finishes the activity, and the receiver
        // field is null, so it is not registered again.
        unregisterCloseReceiver();
        if (disableGoToMain) {
            finishSplash();
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ThemeActivity.class);
            Intent defaultIntent = activity.getIntent();
            // Push data is forwarded only when all three extras are present; openType is replaced
            // with a fixed value rather than copied.
            if (defaultIntent.hasExtra("data")
                    && defaultIntent.hasExtra("openType")
                    && defaultIntent.hasExtra("showAlert")) {
                intent.putExtra("data", defaultIntent.getStringExtra("data"));
                intent.putExtra("openType", "SmartCross");
                intent.putExtra("showAlert", defaultIntent.getBooleanExtra("showAlert", true));
            }
            if (skipSplash) {
                intent.putExtra("skip_splash", true);
            }
            // NEW_TASK with CLEAR_TOP starts ThemeActivity in a task and clears any activities
            // above an existing instance of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The local-push marker is copied only when that feature flag is on, and it defaults
            // to false when the extra is absent.
            if (FeatureFlags.localPushEnabled) {
                intent.putExtra("IS_LOCAL_PUSH", defaultIntent.getBooleanExtra("IS_LOCAL_PUSH", false));
            }
            startActivity(intent);
            // Finishing the host after the start takes the splash off the back stack.
            activity.finish();
        }
    }

    private void registerAdReceiver() {
        // unregisterAdReceiver nulls this field, so a later registration creates a new receiver
        // object.
        if (adReceiver == null) {
            adReceiver = new AdLoadedReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // Both ad outcomes are listened for, but only ad_loaded acts; after a failed load the
        // splash waits for its timeout.
        filter.addAction("ad_loaded");
        filter.addAction("ad_failed_to_load");
        localBroadcastManager.registerReceiver(adReceiver, filter);
    }

    protected void unregisterAdReceiver() {
        // adReceiver is set only by registerAdReceiver, so offline this does nothing.
        if (adReceiver != null) {
            try {
                localBroadcastManager.unregisterReceiver(adReceiver);
                adReceiver = null;
            } catch (Exception ignored) {

            }
        }
    }

    private void unregisterCloseReceiver() {
        if (closeDialogReceiver != null) {
            try {
                getActivity().unregisterReceiver(closeDialogReceiver);
                // Nulled after a successful unregister, so a second call, as from onDestroyView
                // after openMainActivity, skips the block; exceptions from the platform call are
                // ignored.
                closeDialogReceiver = null;
            } catch (Exception ignored) {

            }
        }
    }

    private void registerCloseReceiver() {
        // After an unregister the field is null, so the receiver is registered at most once per
        // fragment instance.
        if (closeDialogReceiver != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            getActivity().registerReceiver(closeDialogReceiver, filter);
        }
    }

    /**
     * Removes every pending runnable and stops the spin; the loading image stays on the last frame
     * shown.
     */
    protected void stopTimers() {
        handler.removeCallbacks(frameRunnable);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(timeoutRunnable);
        frameRunnable = null;
        progressRunnable = null;
        timeoutRunnable = null;
        // cancel() leaves the rotation at whatever angle it had reached.
        spinAnimator.cancel();
        loadingView.clearAnimation();
    }

    private void finishSplash() {
        stopTimers();
        // The runnables are stopped before the ad is shown, so the timeout cannot reach
        // openMainActivity again.
        GuideManager.getInstance().showSplashInternal(null, true);
        setResultAndFinish();
    }

    private void setResultAndFinish() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            // The caller receives RESULT_OK with from_splash set to true.
            intent.putExtra("from_splash", true);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Handles the two ad actions registered in registerAdReceiver.
     */
    class AdLoadedReceiver extends BroadcastReceiver {
        private AdLoadedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only intents matching the filter's actions are delivered, so the action is one of
            // the two strings and not null.
            switch (action) {
                case "ad_loaded":
                    // Stopping the runnables first keeps the timeout from leaving a second time.
                    stopTimers();
                    onAdLoaded();
                    break;
                case "ad_failed_to_load":
                    break;
            }
        }
    }
}
