/*
 * A Glide image-view target that, once a bitmap has loaded, wraps it in a RoundedBitmapDrawable
 * and shows that instead of the plain bitmap.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows a loaded bitmap with rounded corners.
 */
public class RoundedCornersTransform extends BitmapImageViewTarget {
    private final Context context;
    private final float radius;

    public RoundedCornersTransform(ImageView view, Context context, float radius) {
        super(view);
        this.context = context;
        this.radius = radius;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // The resources give the drawable the display density; the radius is applied as given, in
        // pixels.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
        drawable.setCornerRadius(radius);
        getView().setImageDrawable(drawable);
    }
}
