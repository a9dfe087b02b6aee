/*
 * Draws the ad label, with every dimension scaled from the view's height.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The "Ad" label over the video's corner.
 */
public class InfoBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InfoBarView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha 0x99 is 153 of 255, about 60% opaque. For example, at a height of 40 px the text
        // is 28 px with its x at 12 and its baseline at 30.
        paint.setColor(Color.argb(0x99, 0, 0, 0));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() * 0.7f);
        canvas.drawText("Ad", getHeight() * 0.3f, getHeight() * 0.75f, paint);
    }
}
