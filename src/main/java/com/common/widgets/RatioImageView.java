/*
 * Measures its height as 9/16 of the width it is given, without looking at the height spec or the
 * image.
 */
package com.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps a 16:9 shape at whatever width it is given.
 */
public class RatioImageView extends ImageView {
    private static final float RATIO = 9f / 16f;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // super.onMeasure is skipped and the height spec is ignored. A width of 1080 gives 607.5,
        // truncated to 607, and a width of 0 gives 0.
        setMeasuredDimension(width, (int) (width * RATIO));
    }
}
