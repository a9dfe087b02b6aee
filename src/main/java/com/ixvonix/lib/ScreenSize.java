/*
 * Decodes a drawable resource at the largest power-of-two reduction that still covers the whole
 * screen, then sets the result as a view's background.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.view.View;

/**
 * Sets full-screen backgrounds decoded no larger than the screen needs.
 */
public class ScreenSize {

    public static void setBackground(Context context, @DrawableRes int resId, View view) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int width = DisplayUtils.getScreenWidth(context);
        int height = DisplayUtils.getScreenHeight(context);
        int sample = 1;
        // Doubles the sample while halving again would still cover both screen sides. For example,
        // a 2160×3840 image on a 1080×1920 screen gives a sample of 2 and decodes at 1080×1920.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }
}
