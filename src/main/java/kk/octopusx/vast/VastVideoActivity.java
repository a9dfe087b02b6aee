/*
 * Plays a VAST video ad in a portrait, full-screen activity. The ad comes from the VideoAdManager
 * singleton, and the activity closes at once if there is none. The layout is not built in
 * onCreate; a VastLayoutRunnable is posted 200 ms later instead. The listeners, runnables and the
 * ProgressTimerTask used here work on the activity through the public static methods that take it
 * as self, which read and change its private fields. A java.util.Timer ticks once a second on its
 * own thread while the ad plays. Handler posts run on the main looper. Leaving the screen by
 * onPause cancels the timer and finishes the activity.
 */
package kk.octopusx.vast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixvonix.lib.ImageLoader;
import com.ixvonix.lib.CompanionAd;
import com.ixvonix.lib.MediaFile;
import com.ixvonix.lib.OpenUrlRunnable;
import com.ixvonix.lib.ProgressTimerTask;
import com.ixvonix.lib.VastAdParser;
import com.ixvonix.lib.VastCloseClickListener;
import com.ixvonix.lib.VastCompletionListener;
import com.ixvonix.lib.VastFinishRunnable;
import com.ixvonix.lib.VastLayoutRunnable;
import com.ixvonix.lib.VastPreparedListener;
import com.ixvonix.lib.VastShowViewCallback;
import com.ixvonix.lib.VastSkipClickListener;
import com.ixvonix.lib.VastTouchListener;
import com.ixvonix.lib.VideoAdManager;
import com.ixvonix.lib.InfoBarView;
import com.ixvonix.lib.CountDownView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// Plays a VAST video full screen with a countdown and an info bar, and builds
// the companion image that is shown once the video has ended.
//
public class VastVideoActivity extends Activity {
    /**
     * Ad source taken from VideoAdManager in onCreate; a null value finishes the activity before
     * any other field is set.
     */
    private VastAdParser presenter; 
    private MediaFile mediaInfo;
    private VideoView videoView;
    private CountDownView countDownView;
    private InfoBarView infoBar;
    private RelativeLayout rootLayout;
    /**
     * Video view size in pixels, computed in buildLayout from the chosen media file and the system
     * display size.
     */
    private int videoWidth;
    private int videoHeight;
    private ProgressBar progressBar;
    /**
     * Set true in onCreate, cleared by clearKeepPlaying and read through isKeepPlaying.
     */
    private boolean keepPlaying = true;
    /**
     * Companion image size, filled in by createImageView with the same rule as the video size.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Becomes true only through markCanSkip; before the video ends, a click-through also needs the
     * countdown to have finished.
     */
    private boolean canSkip = false;
    /**
     * Set by markVideoEnded; once true, openClickThrough uses the companion ad's URL instead of
     * the video's.
     */
    private boolean videoEnded = false;
    
    /**
     * Seconds counted by the progress timer; cancelTimers resets it to 0.
     */
    private int tickCount = 0;
    /**
     * Copied from the presenter once in onCreate.
     */
    private int durationSeconds = 0;
    private TimerTask timerTask;
    private Timer timer;
    
    /**
     * Created lazily by getHandler on the main looper.
     */
    private Handler handler;
    
    public VastVideoActivity() {}
   
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.presenter = VideoAdManager.getInstance().getLoader();
        
        // Without an ad there is nothing to lay out, so the activity ends before it changes any
        // window settings.
        if(this.presenter == null) {
            finish();
            return;
        }
        
        this.durationSeconds = this.presenter.getDurationSeconds();
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
         
        keepPlaying = true;
        
        // The layout is built later through this runnable, not in onCreate.
        getHandler().postDelayed(new VastLayoutRunnable(this), 200);
    }

    /**
     * Builds the whole view tree: a centred video view, a hidden countdown at the top right, a
     * centred progress bar and a hidden info bar on the video's top-left corner. It also records
     * impressions. It needs a non-null presenter and a media file with non-zero width and height,
     * because the sizes use integer division.
     */
    public static void buildLayout(final VastVideoActivity self) {
    	self.rootLayout = new RelativeLayout(self); 
        
    	DisplayMetrics metrics = (Resources.getSystem().getDisplayMetrics());
        int _screenWidth = metrics.widthPixels;
        int _screenHeight = metrics.heightPixels;
        // The media file is chosen from the system display size in pixels, not from the activity's
        // own window metrics.
        self.mediaInfo = self.presenter.pickMediaFile(_screenWidth, _screenHeight);
        
        self.videoView = new VideoView(self);
        // The info bar's ALIGN_TOP and ALIGN_LEFT rules refer to this id, so the numbers must stay
        // equal.
        self.videoView.setId(88888);
        
        DisplayMetrics metrics2 = (Resources.getSystem().getDisplayMetrics());
        int _screenWidth2 = metrics2.widthPixels;
        int _screenHeight2 = metrics2.heightPixels;
        // Landscape keeps the full height and scales the width; portrait takes the full screen
        // width. For example, a 1920x1080 screen with 1280x720 media gives 1280*1080/720 = 1920.
        self.videoWidth = _screenWidth2>=_screenHeight2?self.mediaInfo.getWidth()*_screenHeight2/self.mediaInfo.getHeight():_screenWidth2;
        
        DisplayMetrics metrics3 = (Resources.getSystem().getDisplayMetrics());
        int _screenWidth3 = metrics3.widthPixels;
        int _screenHeight3 = metrics3.heightPixels;
        // Portrait scales the height to the full width, for example 720*1080/1280 = 607
        // (truncated) on a 1080x1920 screen. Landscape takes the full screen height.
        self.videoHeight = _screenWidth3<_screenHeight3?self.mediaInfo.getHeight()*_screenWidth3/self.mediaInfo.getWidth():_screenHeight3;
        
        RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(
        		self.videoWidth, self.videoHeight);
        videoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        self.rootLayout.addView(self.videoView, videoViewLayoutParams);
        
        self.videoView.requestFocus();
        self.videoView.setOnCompletionListener(new VastCompletionListener(self));
        self.videoView.setOnPreparedListener(new VastPreparedListener(self));
        self.videoView.setOnTouchListener(new VastTouchListener(self));
        // Completion, prepared and touch listeners are attached before the URI is set, so they are
        // in place when the player reports back.
        self.videoView.setVideoURI(Uri.parse(self.mediaInfo.getUrl()));
        
        // Setup the countdown
        self.countDownView = new CountDownView(self);
        // The countdown length is fixed at 15 and does not follow durationSeconds.
        self.countDownView.setTotalTime(15);
        self.countDownView.setCountDownListener(new VastShowViewCallback(self));
        
        int _iconSizePixels = VastVideoActivity.dpToPx(30);
        int _iconMarginPixels = VastVideoActivity.dpToPx(8);
        RelativeLayout.LayoutParams countDownLayoutParams = new RelativeLayout.LayoutParams(
                _iconSizePixels, _iconSizePixels);
        countDownLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countDownLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countDownLayoutParams.rightMargin = _iconMarginPixels;
        countDownLayoutParams.topMargin = _iconMarginPixels;
        // The countdown starts hidden.
        self.countDownView.setVisibility(View.GONE);
        self.countDownView.setOnClickListener(new VastCloseClickListener(self));
        self.rootLayout.addView(self.countDownView, countDownLayoutParams);
        
        int _progressBarSizePixels = VastVideoActivity.dpToPx(40);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams( 
                _progressBarSizePixels, _progressBarSizePixels);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        self.progressBar = new ProgressBar(self);
        // Added after the video view, so RelativeLayout draws the spinner on top of it.
        self.rootLayout.addView(self.progressBar, progressLayoutParams);
        
        int _iBarWidth = VastVideoActivity.dpToPx(100);
        int _iBarHeight = VastVideoActivity.dpToPx(20);
        RelativeLayout.LayoutParams infoBarLayoutParams = new RelativeLayout.LayoutParams(_iBarWidth, _iBarHeight);
        infoBarLayoutParams.addRule(RelativeLayout.ALIGN_TOP, 88888);
        infoBarLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 88888);
        self.infoBar = new InfoBarView(self);
        self.infoBar.setVisibility(View.GONE);
        self.rootLayout.addView(self.infoBar, infoBarLayoutParams);
        
        // Impressions are recorded once the views are built, not when playback starts.
        self.presenter.trackImpressions();
    }
    
    /**
     * With MATCH_DEFAULT_ONLY, only activities that accept CATEGORY_DEFAULT count; a null or empty
     * result gives false.
     */
    public static boolean canHandleIntent(final VastVideoActivity self, final Intent intent) {
        final PackageManager packageManager = self.getPackageManager();
        List<ResolveInfo> _activities = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if(_activities == null || _activities.isEmpty()) {
        	return false;
        }
        return true;
    }
   
    @Override
    protected void onPause() {
        super.onPause();
        this.cancelTimers();
        
        // The ad is not resumed after a pause: the activity closes as soon as it loses the
        // foreground.
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Stops the timer started with playback and any other one.
        this.cancelTimers();
        
        // The video view can already be null here if clearVideoView ran.
        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        // Pressing the back button should not do anything
    }

    /**
     * Calling this when nothing is scheduled only resets the fields. Resetting tickCount makes a
     * restarted timer count from 0 again.
     */
    private void cancelTimers() {
        if(this.timerTask != null) {
            this.timerTask.cancel();
        }
        if(this.timer != null) {
            this.timer.cancel();
        }
        
        this.timerTask = null;
        this.timer = null;
        this.tickCount = 0;
    }
    
    private void openUrl(final String urlString) {
        // A null or empty URL is ignored; otherwise opening is posted to the main thread.
        if (!TextUtils.isEmpty(urlString)) {
            getHandler().post(new OpenUrlRunnable(this, urlString));
        }
    }
    
    /**
     * Rounds half up using the system density. For example, at density 2.75, 30 dp gives 82.5 +
     * 0.5 = 83 px and 8 dp gives 22.5 truncated to 22 px.
     */
    private static int dpToPx(final int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
    
    /**
     * The handler is bound to the main looper, so runnables posted from the Timer thread still run
     * on the UI thread.
     */
    private Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        return this.handler;
    }
    
    public static Handler getHandlerFrom(final VastVideoActivity self) {
        return self.getHandler();
    }

	public static boolean isKeepPlaying(VastVideoActivity self) {
		return self.keepPlaying;
	}

	/**
	 * Always returns true.
	 */
	public static boolean markCanSkip(VastVideoActivity self) {
		self.canSkip = true;
		return self.canSkip;
	}

	public static VideoView getVideoView(VastVideoActivity self) {
		return self.videoView;
	}

	public static ProgressBar getProgressBar(VastVideoActivity self) {
		return self.progressBar;
	}

	/**
	 * Always returns false.
	 */
	public static boolean clearKeepPlaying(VastVideoActivity self) {
		self.keepPlaying = false;
		return self.keepPlaying;
	}

	public static CountDownView getCountDownView(VastVideoActivity self) {
		return self.countDownView;
	}

	/**
	 * After the video has ended, a click opens the companion ad's click-through. Before that, it
	 * opens the video's click-through only if canSkip is set and the countdown has finished;
	 * otherwise the click does nothing. Each URL that is opened also fires the click trackings.
	 */
	public static void openClickThrough(VastVideoActivity self) {
        if(self.videoEnded) {
            self.openUrl(self.presenter.getCompanionAd().getClickThroughUrl());
            self.presenter.fireClickTrackings();
        } else {
            if(self.canSkip && self.countDownView.isFinished()) {
                self.openUrl(self.presenter.getClickThroughUrl());
                self.presenter.fireClickTrackings();
            }
        }
	}

	public static InfoBarView getInfoBar(VastVideoActivity self) {
		return self.infoBar;
	}

	public static boolean isVideoEnded(VastVideoActivity self) {
		return self.videoEnded;
	}

	/**
	 * Finishing is posted to the main looper, so a timer or listener thread can request it.
	 */
	public static void postFinish(VastVideoActivity self) {
		self.getHandler().post(new VastFinishRunnable(self));
	}

	// Returns the count before it was incremented
	public static int incrementTickCount(VastVideoActivity self) {
		return self.tickCount++;
	}

	/**
	 * Because the first tick runs at delay 0, the count read here during playback equals the
	 * number of ticks already started.
	 */
	public static int getTickCount(VastVideoActivity self) {
		return self.tickCount;
	}

	public static int getDurationSeconds(VastVideoActivity self) {
		return self.durationSeconds;
	}

	public static void stopTimersOf(VastVideoActivity self) {
		self.cancelTimers();
	}

	/**
	 * Starts the quartile timer when playback starts, so its ticks count seconds of the video.
	 */
	public static void startTimersOf(VastVideoActivity self) {
		// Cancelling first means a second call replaces the running timer instead of adding
		// another one.
		self.cancelTimers();

		// A new task and a new Timer are needed each time, because a cancelled TimerTask or Timer
		// cannot be scheduled again.
		self.timerTask = new ProgressTimerTask(self);
		self.timer = new Timer();
		// Ticks start immediately, then every 1000 ms on the Timer's own thread while the ad
		// plays. onPause and onDestroy cancel this timer again.
		self.timer.schedule(self.timerTask, 0, 1000);
	}

	/**
	 * After this, onDestroy no longer calls stopPlayback on the old view.
	 */
	public static VideoView clearVideoView(VastVideoActivity self) {
		self.videoView = null;
		return self.videoView;
	}

	public static RelativeLayout getRootLayout(VastVideoActivity self) {
		return self.rootLayout;
	}

	public static VastAdParser getPresenter(VastVideoActivity self) {
		return self.presenter;
	}

	/**
	 * Builds the companion image view but does not add it to the layout. Only the creative type
	 * "image/jpeg" produces a view; any other type returns null, so callers must handle null. A
	 * null creative type would throw at equals, and the companion width and height must be
	 * non-zero.
	 */
	public static View createImageView(final VastVideoActivity self) {
        ImageView imageView = null;
        final CompanionAd ad = self.presenter.getCompanionAd();
        
        if(ad.getCreativeType().equals("image/jpeg")) {
            imageView = new ImageView(self);
            DisplayMetrics metrics3 = (Resources.getSystem().getDisplayMetrics());
            int _screenWidth = metrics3.widthPixels;
            int _screenHeight = metrics3.heightPixels;
            // Same sizing rule as the video: landscape keeps the full height and scales the width,
            // portrait takes the full screen width.
            self.imageWidth = _screenWidth>=_screenHeight?self.presenter.getCompanionAd().getWidth()*_screenHeight/self.presenter.getCompanionAd().getHeight():_screenWidth;

            DisplayMetrics metrics2 = (Resources.getSystem().getDisplayMetrics());
            int _screenWidth2 = metrics2.widthPixels;
            int _screenHeight2 = metrics2.heightPixels;
            self.imageHeight = _screenWidth2<_screenHeight2?self.presenter.getCompanionAd().getHeight()*_screenWidth2/self.presenter.getCompanionAd().getWidth():_screenHeight2;
            RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(self.imageWidth, self.imageHeight);
            imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(imageViewLayoutParams);
            ImageLoader.getInstance().loadImage(imageView, ad.getResourceUrl());
            
            // A tap on the companion image goes to VastSkipClickListener.
            imageView.setOnClickListener(new VastSkipClickListener(self));
        }
        
        return imageView;
	}

	/**
	 * Always returns true.
	 */
	public static boolean markVideoEnded(VastVideoActivity self) {
		self.videoEnded = true;
		return self.videoEnded;
	}


}
