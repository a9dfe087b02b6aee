/*
 * Native ad view that loads an ad, builds its own layout and binds the ad's content. loadAd sends
 * a request whose response reaches buildLayout through AdResponseHandler; buildLayout posts
 * AdLayoutBuilder to the main looper, which creates the three containers with the create methods
 * and then calls bindAd, whose text work is posted again as AdTextUpdater. Sizes are scaled from a
 * 1080-pixel-wide design to the view's current width, and the ad kept by bindAd is the one
 * openLink reads.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import kk.octopusx.OXRequest;

public class AdView2 extends LinearLayout {

    /**
     * Created by createHeaderLayout and createCoverLayout; bindAd loads images into them, so they
     * are null until the layout is built.
     */
    private ImageView iconView, coverView;
    /**
     * Package-visible for AdTextUpdater, which fills them; they are created by the create methods,
     * with badgeView and actionView starting hidden.
     */
    TextView titleView, descriptionView, actionView, badgeView;
    /**
     * Assigned by AdLayoutBuilder from the create methods; ctaContainer carries the click
     * listener.
     */
    RelativeLayout headerContainer, coverContainer, ctaContainer;
    private Handler mainHandler;
    /**
     * Set by bindAd only for a non-null ad; openLink reads its click URL.
     */
    private NativeAd2 ad;

    public AdView2(Context context) {
        super(context);
    }

    public AdView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requests a native ad for this view
     *
     * @param request Request with zone
     */
    public void loadAd(OXRequest request) {
        // The response goes to AdResponseHandler, which builds the layout only for a native
        // response.
        HtmlFetcher.getInstance().loadAd(AdConfigProvider.getInstance().getConfig(), request, new AdResponseHandler(this));
    }

    /**
     * Set the content of this view: the app's icon, cover image, headline, body text and call-to-action text.
     */
    void bindAd(NativeAd2 ad) {
        // A null ad changes nothing. The image views must already exist, so createHeaderLayout and
        // createCoverLayout run first.
        if (ad != null) {
            String url = ad.getIconUrl();
            ImageLoader.getInstance().loadImage(iconView, url);
            String cover = ad.getImageUrl();
            ImageLoader.getInstance().loadImage(coverView, cover);
            postOnMain(new AdTextUpdater(this,ad));
            this.ad = ad;
        }
    }

    void buildLayout(NativeAd2 ad) {
        // Posting keeps view creation and addView on the main looper whatever thread the load
        // callback comes in on.
        postOnMain(new AdLayoutBuilder(this,ad));
    }

    final RelativeLayout createHeaderLayout() {
        final RelativeLayout headerLayout = new RelativeLayout(getContext());
        headerLayout.setBackgroundColor(Color.WHITE);

        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setBackgroundColor(Color.WHITE);
        // At a width of 1080 px the icon is 150 px square with a 24 px left margin; at 540 px both
        // halve to 75 and 12.
        final int iconDiameter = scaleToWidth(150);
        final RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(iconDiameter, iconDiameter);
        iconLp.leftMargin = scaleToWidth(24);
        iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
        headerLayout.addView(iconView, iconLp);

        final TextView adText = new TextView(getContext());
        adText.setText("AD");
        adText.setTextColor(Color.parseColor("#4f9db1"));
        adText.setGravity(Gravity.CENTER);
        adText.setBackgroundColor(Color.parseColor("#d8d8d8"));
        // The one-argument setTextSize reads its value as sp, so the scaled pixel count is used as
        // an sp size.
        adText.setTextSize(scaleToWidth(8));
        final RelativeLayout.LayoutParams adTextLp = new RelativeLayout.LayoutParams(scaleToWidth(48), scaleToWidth(40));
        adTextLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headerLayout.addView(adText, adTextLp);

        final LinearLayout titlesLayout = new LinearLayout(getContext());
        titlesLayout.setOrientation(VERTICAL);
        titlesLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(getContext());
        titleView.setSingleLine();
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setTextSize(scaleToWidth(14));
        final LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titlesLayout.addView(titleView, titleLp);

        descriptionView = new TextView(getContext());
        descriptionView.setMaxLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setTextColor(Color.parseColor("#656565"));
        descriptionView.setTextSize(scaleToWidth(12));
        final LinearLayout.LayoutParams subtitleLp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titlesLayout.addView(descriptionView, subtitleLp);
        final RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The text starts at 198 to clear the icon, which ends at 24 + 150 = 174, and stops 64
        // short of the right edge to clear the 48-wide AD label.
        textLp.leftMargin = scaleToWidth(198);
        textLp.rightMargin = scaleToWidth(64);
        headerLayout.addView(titlesLayout, textLp);
        return headerLayout;
    }

    public RelativeLayout createCoverLayout() {
        final RelativeLayout coverLayout = new RelativeLayout(getContext());
        coverLayout.setBackgroundColor(Color.BLACK);
        coverView = new ImageView(getContext());
        coverView.setBackgroundColor(Color.WHITE);
        //image will take the whole space
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        final RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        coverLayout.addView(coverView, imageLp);
        //badge text view ( XXXX )
        badgeView = new TextView(getContext());
        badgeView.setTextColor(Color.parseColor("#80ffffff"));
        badgeView.setText("XXXXXXXXX");
        badgeView.setBackgroundColor(Color.parseColor("#d82e2e2e"));
        badgeView.setTextSize(scaleToWidth(10));
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setPadding(scaleToWidth(16), scaleToWidth(16), scaleToWidth(16), scaleToWidth(16));
        // Stays gone until AdTextUpdater gets a non-empty badge text, which also replaces this
        // placeholder.
        badgeView.setVisibility(GONE);
        final RelativeLayout.LayoutParams badgeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        badgeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        badgeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        coverLayout.addView(badgeView, badgeLp);
        return coverLayout;
    }

    public RelativeLayout createCtaLayout() {
      final  RelativeLayout ctaLayout=new RelativeLayout(getContext());
        ctaLayout.setBackgroundColor(Color.parseColor("#00abfd"));
       actionView=new TextView(getContext());
        actionView.setTextColor(Color.WHITE);
        actionView.setText("XXXXXX");
        actionView.setTextSize(scaleToWidth(16));
        // Hidden with placeholder text until AdTextUpdater sets the ad's action text and shows it.
        actionView.setVisibility(GONE);
        final  RelativeLayout.LayoutParams rparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        rparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ctaLayout.addView(actionView,rparams);
            return  ctaLayout;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    final void openLink() {
        final String url = ad.getClickUrl();
        // A null or empty click URL opens nothing and records no click.
        if (!TextUtils.isEmpty(url)) {
            postOnMain(new LinkOpener(this,url));
            // The click is recorded as soon as the open is posted, before LinkOpener checks
            // whether any activity can handle the URL.
            ad.recordClick();
        }
    }

    /**
     * Checks whether some activity can handle the intent.
     */
    boolean canHandleIntent(Intent intent) {
        final PackageManager packageManager = getContext().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, the ones an implicit
        // startActivity can reach; a null list counts as none.
        final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !(activities == null || activities.isEmpty());
    }

    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int dipToPx(int input) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (Resources.getSystem().getDisplayMetrics().density * input + 0.5f);
    }

    private int pxToDip(float input) {
        return (int) (input / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Scales a size given for a 1080 wide layout to this view's width
     */
    int scaleToWidth(int size) {
        // Multiplying before the integer division keeps precision: at width 720 a size of 198
        // gives 720 * 198 / 1080 = 132. Before the view is measured its width is 0, so every
        // result is 0.
        return getWidth() * size / 1080;
    }

    final int getCoverHeight() {
        // Keeps a 1200:627 aspect; at width 1080 the cover is 1080 * 627 / 1200 = 564 px high
        // after truncation.
        return getWidth() * 627 / 1200;
    }

    private void postOnMain(Runnable runnable) {
        // A null runnable is ignored; the handler is made on first use and bound to the main
        // looper, so posted work runs on the UI thread whatever thread calls this.
        if (runnable != null) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(runnable);
        }
    }
}
