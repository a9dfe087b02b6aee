/*
 * Hosts an MRAID-style HTML banner inside a RelativeLayout and carries out its resize, expand and
 * close requests. loadAd stores the listener and hands the request to HtmlFetcher with a callback
 * bound to this view; initialize keeps the returned content model and posts a BannerInitializer to
 * the main thread. The static accessors give helper tasks such as BannerInitializer,
 * BannerExpander and BannerCollapser read and write access to the private fields they share with
 * this view. Resize and expand check the request against the placement and current state, report
 * rejections through the ad view, and post the layout work to the main thread.
 */
package kk.octopusx.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvonix.lib.AdConfigProvider;
import com.ixvonix.lib.AdPlacement;
import com.ixvonix.lib.AdProperties;
import com.ixvonix.lib.BannerAdListener;
import com.ixvonix.lib.BannerCollapser;
import com.ixvonix.lib.BannerDialogTask;
import com.ixvonix.lib.BannerExpander;
import com.ixvonix.lib.BannerInitializer;
import com.ixvonix.lib.BannerLoadCallback;
import com.ixvonix.lib.CloseButton;
import com.ixvonix.lib.ContentCallback;
import com.ixvonix.lib.EnumOrdinalMap;
import com.ixvonix.lib.ExpandDialog;
import com.ixvonix.lib.ExpandProperties;
import com.ixvonix.lib.HtmlAdView;
import com.ixvonix.lib.HtmlFetcher;
import com.ixvonix.lib.HtmlLoadTask;
import com.ixvonix.lib.InterstitialDialog;
import com.ixvonix.lib.PlacementType;
import com.ixvonix.lib.ResizeProperties;
import com.ixvonix.lib.ViewHost;

import kk.octopusx.OXRequest;

public class OXBannerView extends RelativeLayout implements ViewHost {

    /**
     * Format string whose single %s receives the ad markup; the viewport disables user scaling and
     * body margins are zeroed so the creative sits flush.
     */
    public static final String HTML_TEMPLATE = "<html><head><meta " +
            "name=\"viewport\" content=\"user-scalable=0\"/>" +
            "<style>body{margin:0;padding:0;}</style></head><body>" +
            "<div align=\"center\">%s</div></body></html>";

    private BannerAdListener bannerListener;
    private HtmlAdView adView;
    private ExpandDialog expandDialog;
    private InterstitialDialog resizeDialog;
    private RelativeLayout container;
    private ContentCallback mraidModel;
    private CloseButton closeButton;
    private Handler mainHandler;

    // Accessors used by the banner's helper tasks.
    public static int toPixels(OXBannerView view, int dp) {
        return view.dpToPx(dp);
    }

    /**
     * Setters return the value they store, so a caller can assign and use it in one expression.
     */
    public static RelativeLayout setContainer(OXBannerView view, RelativeLayout container) {
        view.container = container;
        return container;
    }

    public static CloseButton setCloseButton(OXBannerView view, CloseButton closeButton) {
        view.closeButton = closeButton;
        return closeButton;
    }

    public static BannerAdListener getBannerListener(OXBannerView view) {
        return view.bannerListener;
    }

    public static HtmlAdView setAdView(OXBannerView view, HtmlAdView adView) {
        view.adView = adView;
        return adView;
    }

    public static ExpandDialog setExpandDialog(OXBannerView view, ExpandDialog expandDialog) {
        view.expandDialog = expandDialog;
        return expandDialog;
    }

    /**
     * Delegates to the private instance method, which lazily creates the main-looper Handler.
     */
    public static void runOnMainThread(OXBannerView view, Runnable runnable) {
        view.runOnMainThread(runnable);
    }

    public static ContentCallback getMraidModel(OXBannerView view) {
        return view.mraidModel;
    }

    public static HtmlAdView getAdView(OXBannerView view) {
        return view.adView;
    }

    public static RelativeLayout getContainer(OXBannerView view) {
        return view.container;
    }

    public static void collapse(OXBannerView view) {
        view.collapse();
    }

    public static CloseButton getCloseButton(OXBannerView view) {
        return view.closeButton;
    }

    public static ExpandDialog getExpandDialog(OXBannerView view) {
        return view.expandDialog;
    }

    public OXBannerView(Context context) {
        super(context);
    }

    public OXBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OXBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; the load callback is given this view, not the listener.
     */
    public void loadAd(OXRequest request, final BannerAdListener listener) {
        bannerListener = listener;
        HtmlFetcher.getInstance().loadAd(AdConfigProvider.getInstance().getConfig(), request, new BannerLoadCallback(this));
    }

    /**
     * A null model is ignored, leaving any earlier model in place; mraidModel is assigned before
     * the initializer is posted, so it is set when that task runs.
     */
    public void initialize(ContentCallback adModel, AdProperties properties) {
        if (adModel != null) {
            this.mraidModel = adModel;
            runOnMainThread(new BannerInitializer(this, properties));
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation, using the system display
     * density rather than this view's resources; e.g. 24 dp at density 2.75 gives 66 + 0.5 = 66.5,
     * truncated to 66.
     */
    private int dpToPx(int dp) {
        return (int)(dp *  Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same rounding; e.g. 1080 px at density 2.75 gives 392.7 + 0.5,
     * truncated to 393 dp.
     */
    private int pxToDp(float px) {
        return (int)(px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Null when the view was created with a non-Activity context, which makes resize reject the
     * request.
     */
    private Activity getActivity() {
        Context context = getContext();
        if(context instanceof Activity) {
            return (Activity)context;
        }

        return null;
    }

    /**
     * Returns the height in dp, falling back to 25 when there is no root view or the platform
     * dimen is not found; resize uses it as the top limit for both the content and the close
     * control.
     */
    private int getStatusBarHeight() {
        View view = getRootView();
        if(view == null) {
            return 25;
        }

        int resourceId = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 25;
        if (resourceId > 0) {
            statusBarHeight = pxToDp(view.getResources().getDimensionPixelSize(resourceId));
        }
        return statusBarHeight;
    }

    /**
     * Posts even when already on the main thread, so the runnable runs later and never inline; a
     * null runnable is dropped.
     */
    private void runOnMainThread(Runnable runnable) {
        if (runnable != null) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(runnable);
        }
    }

    /**
     * Needs mraidModel and adView set first. Each rejection reports through adView and leaves the
     * layout unchanged.
     */
    public void resize(ResizeProperties resizeProperties) {
        if (resizeProperties == null) {
            adView.reportError("resizeProperties error");
            return;
        }

        if (mraidModel.getPlacement() == AdPlacement.INTERSTITIAL) {
            adView.reportError("Can not resize with placementType interstitial.");
            return;
        }

        // The state is used as a 1-based index into the lookup table; per the message, mapped
        // values 1 to 3 are the loading, hidden and expanded cases, and any other value lets the
        // resize go on.
        switch (EnumOrdinalMap.placementOrdinals[mraidModel.getState() - 1]) {
            case 1:
            case 2:
            case 3:
                adView.reportError("Can not resize loading, hidden or expanded.");
                return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            adView.reportError("context activity error");
            return;
        }

        // All geometry below is in dp, converted from system pixels, and turned back into pixels
        // only for the layout params.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screenWidth = pxToDp(metrics.widthPixels);
        int screenHeight = pxToDp(metrics.heightPixels);

        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int currentTopLeftX = pxToDp(location[0]);
        int currentTopLeftY = pxToDp(location[1]);

        boolean allowedOffscreen = resizeProperties.isOffscreenAllowed();
        int startTopLeftX = currentTopLeftX + resizeProperties.getOffsetX();
        int startTopLeftY = currentTopLeftY + resizeProperties.getOffsetY();

        int resizeWidth = resizeProperties.getWidth();
        int resizeHeight = resizeProperties.getHeight();

        int position = resizeProperties.getClosePosition();

        // Only a size that fills the screen in both dimensions is rejected; a single dimension at
        // or past the screen is allowed and, without offscreen, clamped below.
        if (resizeWidth >= screenWidth && resizeHeight >= screenHeight) {
            adView.reportError("Size must be smaller than the max size.");
            return;
        }

        if (resizeWidth < 24 || resizeHeight < 24) {
            adView.reportError("Size must be at least the minimum close area size.");
            return;
        }

        int statusBarHeight = getStatusBarHeight();
        // Without offscreen permission, the size is first clamped to the screen and the corner
        // then moved inside it; e.g. screen width 393, corner x 350 and width 100 give newLeft =
        // 350 - (450 - 393) = 293.
        if (!allowedOffscreen) {
            // check if resize view is off-screen
            if (resizeWidth > screenWidth) {
                resizeWidth = screenWidth;
            }
            if (resizeHeight > screenHeight) {
                resizeHeight = screenHeight;
            }

            // now that we have set width/height, update the top left corner if we have to.
            int oldLeft = startTopLeftX;
            int newLeft;
            if (oldLeft < 0) {
                newLeft = 0;
            } else if (oldLeft + resizeWidth > screenWidth) {
                newLeft = oldLeft - (oldLeft + resizeWidth - screenWidth);
            } else {
                newLeft = oldLeft;
            }
            // startTopLeftX equals oldLeft at this point, so this sets it to newLeft.
            startTopLeftX = startTopLeftX - (oldLeft - newLeft);


            int oldTop = startTopLeftY;
            int newTop;
            // The top edge is pushed below the status bar rather than to 0.
            if (oldTop < statusBarHeight) {
                newTop = statusBarHeight;
            } else if (oldTop + resizeHeight > screenHeight) {
                newTop = oldTop - (oldTop + resizeHeight - screenHeight);
            } else {
                newTop = oldTop;
            }
            startTopLeftY = startTopLeftY - (oldTop - newTop);
        }

        // The default places the 24 dp close area at the top-right corner of the resized box; the
        // cases below move it to top-center, top-left, bottom-left, bottom-center, bottom-right or
        // center, chosen through a 1-based lookup of the close position.
        int closeControlTopLeftX = resizeWidth - 24;
        int closeControlTopLeftY = 0;
        switch (EnumOrdinalMap.stateOrdinals[position - 1]) {
            case 2:
                closeControlTopLeftX = (resizeWidth / 2) - 12;
                closeControlTopLeftY = 0;
                break;
            case 3:
                closeControlTopLeftX = 0;
                closeControlTopLeftY = 0;
                break;
            case 4:
                closeControlTopLeftX = 0;
                closeControlTopLeftY = resizeHeight - 24;
                break;
            case 5:
                closeControlTopLeftX = (resizeWidth / 2) - 12;
                closeControlTopLeftY = resizeHeight - 24;
                break;
            case 6:
                closeControlTopLeftX = resizeWidth - 24;
                closeControlTopLeftY = resizeHeight - 24;
                break;
            case 7:
                closeControlTopLeftX = (resizeWidth / 2) - 12;
                closeControlTopLeftY = (resizeHeight / 2) - 12;
                break;
            default:
                break;
        }

        // close control must remain on-screen
        // assume width/height of close control is 24dp, 24dp.
        int closeControlEndX = closeControlTopLeftX + startTopLeftX;
        int closeControlEndY = closeControlTopLeftY + startTopLeftY;
        // This check runs even when offscreen is allowed, so an offscreen resize still fails if
        // its close area leaves the screen or overlaps the status bar.
        if (closeControlEndX < 0 || closeControlEndY < statusBarHeight || (closeControlEndX + 24) > screenWidth
                || (closeControlEndY + 24) > screenHeight) {
            adView.reportError("Resize close control must remain on screen.");
            return;
        }

        // toPixels goes through the static accessor but computes the same result as dpToPx.
        int finalTopLeftX = toPixels(this, startTopLeftX);
        int finalTopLeftY = toPixels(this, startTopLeftY);

        int finalWidth = toPixels(this, resizeWidth);
        int finalHeight = toPixels(this, resizeHeight);

        int x = toPixels(this, closeControlEndX);
        int y = toPixels(this, closeControlEndY);

        RelativeLayout.LayoutParams contentLayout = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
        // Left and top margins place the resized box at its computed screen corner in pixels.
        contentLayout.setMargins(finalTopLeftX, finalTopLeftY, Integer.MIN_VALUE, Integer.MIN_VALUE);

        RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(dpToPx(24), dpToPx(24));
        // The close area is placed at its absolute screen position: the box corner plus its offset
        // inside the box.
        closeLayout.setMargins(x, y, Integer.MIN_VALUE, Integer.MIN_VALUE);

        // Layout is applied later on the main thread with the current activity; nothing changes if
        // any check above returned early.
        runOnMainThread(new BannerExpander(this, contentLayout, closeLayout, activity));
    }

    private void collapse() {
        runOnMainThread(new BannerCollapser(this));
    }

    public void expand(String url, ExpandProperties properties) {
        if (properties == null) {
            adView.reportError("expand properties error");
            return;
        }

        // As in resize, adView and mraidModel must already be set.
        if (mraidModel.getPlacement() == AdPlacement.INTERSTITIAL) {
            adView.reportError("Can not expand with placementType interstitial.");
            return;
        }

        boolean hasUrl = !TextUtils.isEmpty(url);

        // The state is read as a 1-based index like in resize.
        int state = mraidModel.getState();
        // Mapped value 2 is accepted but does nothing; the default case, reached from the
        // remaining states, posts the dialog task when no URL is given and otherwise loads the
        // URL.
        switch (EnumOrdinalMap.placementOrdinals[state - 1]) {
            case 1: {
                adView.reportError("Can not expand while state is loading.");
                return;
            }
            case 2:
                break;
            case 3: {
                adView.reportError("Can not expand while state is expanded.");
                return;
            }
            default: {
                if (!hasUrl) {
                    runOnMainThread(new BannerDialogTask(this));
                    break;
                }

                loadExpandUrl(url);
                break;
            }
        }
    }

    private void loadExpandUrl(String url) {
        new HtmlLoadTask(this).execute(url);
    }

    /**
     * Inline ads dismiss the expand dialog when expanded or collapse when resized; interstitials
     * dismiss the resize dialog; any other state or placement does nothing. Unlike resize and
     * expand, the state is compared directly with PlacementType constants rather than through the
     * lookup table.
     */
    public void close() {
        if (this.mraidModel.getPlacement() == AdPlacement.INLINE) {
            if (this.mraidModel.getState() == PlacementType.EXPANDED) {
                if (expandDialog != null && expandDialog.isShowing()) {
                    expandDialog.dismiss();
                }
            } else if (this.mraidModel.getState() == PlacementType.RESIZED) {
                this.collapse();
            }
        } else if (this.mraidModel.getPlacement() == AdPlacement.INTERSTITIAL) {
            if (this.resizeDialog != null && this.resizeDialog.isShowing()) {
                this.resizeDialog.dismiss();
            }
        }
    }

    /**
     * Only close reads this dialog, and only for interstitial placements.
     */
    public void setResizeDialog(InterstitialDialog resizeDialog) {
        this.resizeDialog = resizeDialog;
    }
}
