/*
 * Stand-in for Google Mobile Ads (the old play-services-ads API, not served here): a banner view.
 * A loaded banner is a plain labelled box; a tap on it opens the ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored. The only thing checked is whether the unit id is empty, whereas the
     * real AdView fetches a banner from the ad server.
     */
    public void loadAd(AdRequest request) {
        AdRequest.answer(adUnitId, adListener, new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView banner = new TextView(getContext());
                banner.setText("Ad");
                banner.setGravity(Gravity.CENTER);
                banner.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
                banner.setTextColor(Color.BLACK);
                float density = getResources().getDisplayMetrics().density;
                addView(banner, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
                banner.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adListener != null) {
                            adListener.onAdClicked();
                            adListener.onAdOpened();
                        }
                    }
                });
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
