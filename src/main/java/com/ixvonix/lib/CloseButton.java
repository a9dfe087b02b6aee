/*
 * Draws its cross in onDraw from the view's current size, so the mark scales with whatever size
 * its parent gives it. The round, translucent black background is set once in the constructor.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The close control of a resized or expanded ad: a white cross on a dark round background.
 */
public class CloseButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CloseButton(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.argb(0x99, 0, 0, 0));
        setBackground(background);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset is a quarter of the width, so a 40-px view draws lines from 10 to 30 with a
        // 4-px stroke.
        float d = getWidth() / 4f;
        paint.setStrokeWidth(getWidth() / 10f);
        // The ends use the height, so a view that is not square stretches the cross to match.
        canvas.drawLine(d, d, getWidth() - d, getHeight() - d, paint);
        canvas.drawLine(getWidth() - d, d, d, getHeight() - d, paint);
    }
}
