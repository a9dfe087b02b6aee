/*
 * Builds a promotion view for the ViewInfo passed in the intent and uses it as the whole content
 * view. The same info both chooses the inflated layout and fills it.
 */
package com.bralerix.plugin.activity;

import android.app.Activity;
import android.os.Bundle;

import net.valleto.item.ViewInfo;
import net.valleto.lockerview.baseview.BasePromotionView;

/**
 * One lock-screen mock-up of the promotion, full size: the ViewInfo in EXTRA_INFO.
 */
public class HilockerPreviewActivity extends Activity {
    public static final String EXTRA_INFO = "EXTRA_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewInfo info = getIntent().getParcelableExtra(EXTRA_INFO);
        // The cast needs inflateLayout to return a BasePromotionView for this info. If the extra
        // is absent, info is null here and is passed on as is.
        BasePromotionView preview = (BasePromotionView) BasePromotionView.inflateLayout(this, info);
        preview.bindInfo(info);
        setContentView(preview);
    }
}
