/*
 * Provides a promotion page view whose clock views and background image are looked up by id when
 * its layout is inflated. bindInfo then applies fonts to the clocks and sets or loads the
 * background. onLayout places the background at the display's minimum by maximum size. On the
 * first layout only, it scales clock text sizes and margins by the ratio of the view's size to the
 * display size. bindInfo uses the views found in onFinishInflate, so it only has effect after
 * inflation.
 */
package net.valleto.lockerview.baseview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.DisplayUtils;
import com.ixvonix.lib.LockerWallpapers;

import net.valleto.item.ViewInfo;
import net.valleto.lockerview.widget.DigitalClock;

public class BasePromotionView extends RelativeLayout {

    private ViewInfo info;
    /**
     * dataBound is set by bindInfo. laidOut stops scaleClocks from running more than once.
     */
    private boolean dataBound, laidOut;
    private ImageView backgroundView;
    private DigitalClock weekClock, dateClock, timeClock;
    private View clockBlock;

    public BasePromotionView(Context context) {
        super(context);
    }

    public BasePromotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePromotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasePromotionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public static View inflateLayout(Context context, ViewInfo info) {
        // Inflating with a null parent and attachToRoot false means the layout_ attributes on the
        // root element are not applied. A null info returns null.
        return info == null ? null : ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(info.layoutRes, null, false);
    }

    /**
     * A null info is ignored and the previous state is kept. The week, date and time strings are
     * passed as font asset paths, not as displayed text. The layout must contain the background
     * id, because backgroundView is used without a null check.
     */
    public void bindInfo(ViewInfo info) {
        if (info != null) {
            this.dataBound = true;
            this.info = info;
            applyTypefaceFromAsset(getContext(), this.weekClock, this.info.weekText);
            applyTypefaceFromAsset(getContext(), this.dateClock, this.info.dateText);
            applyTypefaceFromAsset(getContext(), this.timeClock, this.info.timeText);
            // The PROMOTION_HILOCKER type shows the local drawable iconRes. Every other type loads
            // imageUrl with Glide, shows the locker drawable while loading or on error, and caches
            // the downloaded source data on disk.
            if (info.type == LockerWallpapers.PromotionType.PROMOTION_HILOCKER.ordinal()) {
                backgroundView.setImageResource(info.iconRes);
            } else {
                Glide.with(getContext())
                        .load(info.imageUrl)
                        .placeholder(R.drawable.locker)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.locker)
                        .into(backgroundView);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup returns null if the inflated layout lacks that id. The clock ids must refer
        // to DigitalClock views, or the casts throw.
        this.clockBlock = findViewById(R.id.clock_block);
        this.weekClock = (DigitalClock) findViewById(R.id.clock_week);
        this.dateClock = (DigitalClock) findViewById(R.id.clock_date);
        this.timeClock = (DigitalClock) findViewById(R.id.clock_time);
        this.backgroundView = (ImageView) findViewById(R.id.background);
    }


    /**
     * Does nothing for a null context or view or an empty name. A missing or unreadable font makes
     * createFromAsset throw; that is caught and printed, and the view keeps its current typeface.
     */
    public static void applyTypefaceFromAsset(Context context, TextView textView, String fontAssetName) {
        if (context != null && textView != null && !TextUtils.isEmpty(fontAssetName)) {
            try {
                AssetManager assets = context.getAssets();
                Typeface typeface = Typeface.createFromAsset(assets, fontAssetName);
                if (typeface != null)
                    textView.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int minDisplaySize = DisplayUtils.getMinDisplaySize(getContext());
        int maxDisplaySize = DisplayUtils.getMaxDisplaySize(getContext());
        int w = r - l, h = b - t;
        // Every pass, since super.onLayout has just placed the background at the view's bounds:
        // the background is centred at minDisplaySize x maxDisplaySize and may overhang the view.
        // For example, h = 1800 and max = 1920 give a top of -60.
        backgroundView.layout((w - minDisplaySize) / 2, (h - maxDisplaySize) / 2, (w - minDisplaySize) / 2 + minDisplaySize, (h - maxDisplaySize) / 2 + maxDisplaySize);
        // Scaling runs only on the first layout. Text sizes and margins are multiplied in place,
        // so repeating would compound the scaling.
        if (!laidOut) {
            scaleClocks(w, h, minDisplaySize, maxDisplaySize);
            laidOut = true;
        }

    }

    /**
     * Text is scaled by width alone. For example, w = 540 with minDisplaySize 1080 gives 0.5, so
     * 40 px text becomes 20 px. getTextSize returns pixels, so setting the size in COMPLEX_UNIT_PX
     * avoids applying the density a second time. The three clocks and clockBlock must exist; the
     * two bound lines are optional.
     */
    public void scaleClocks(int w, int h, int minDisplaySize, int maxDisplaySize) {
        float week, date, time;
        week = weekClock.getTextSize();
        date = dateClock.getTextSize();
        time = timeClock.getTextSize();
        float scale = (float) w / minDisplaySize;
        weekClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, week * scale);
        dateClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, date * scale);
        timeClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, time * scale);

        scaleMargins(w, h, minDisplaySize, maxDisplaySize, (MarginLayoutParams) weekClock.getLayoutParams());
        scaleMargins(w, h, minDisplaySize, maxDisplaySize, (MarginLayoutParams) dateClock.getLayoutParams());
        scaleMargins(w, h, minDisplaySize, maxDisplaySize, (MarginLayoutParams) timeClock.getLayoutParams());
        scaleMargins(w, h, minDisplaySize, maxDisplaySize, (MarginLayoutParams) clockBlock.getLayoutParams());

        View clockBoundTopLine = findViewById(R.id.clock_bound_top_line);
        View clockBoundBottomLine = findViewById(R.id.clock_bound_bottom_line);

        if (clockBoundTopLine != null) {
            scaleMargins(w, h, minDisplaySize, maxDisplaySize, (MarginLayoutParams) clockBoundTopLine.getLayoutParams());
        }

        if (clockBoundBottomLine != null) {
            scaleMargins(w, h, minDisplaySize, maxDisplaySize, (MarginLayoutParams) clockBoundBottomLine.getLayoutParams());
        }
    }

    /**
     * Vertical margins follow the height ratio and horizontal margins follow the width ratio,
     * changing the params in place. The compound assignment truncates back to int, so a top margin
     * of 100 with h = 1800 and max = 1920 becomes 93.75, then 93.
     */
    public void scaleMargins(int w, int h, int minDisplaySize, int maxDisplaySize, MarginLayoutParams marginLayoutParams) {
        float widthScale = (float) w / minDisplaySize;
        float heightScale = (float) h / maxDisplaySize;
        marginLayoutParams.topMargin *= heightScale;
        marginLayoutParams.bottomMargin *= heightScale;
        marginLayoutParams.leftMargin *= widthScale;
        marginLayoutParams.rightMargin *= widthScale;

    }


}
