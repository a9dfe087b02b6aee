/*
 * Reads pixel sizes of the default display through the window manager, and picks by API level how
 * to get the full-screen height. getScreenHeight holds that choice. getMinDisplaySize calls it,
 * while getMaxDisplaySize repeats the same branches inline. Both compare the height against a
 * width taken from getMetrics, never from a real-size query. getStatusBarHeight stands apart: it
 * looks up a framework dimension by reflection and returns 0 when that fails. No method keeps
 * state; each one fetches the display again from the given context.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DisplayUtils {

    /**
     * Returns the smaller of the getMetrics width and getScreenHeight's height, e.g. 1080 wide and
     * 2340 high gives 1080. The metrics fetched here supply only the width.
     */
    public static int getMinDisplaySize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);

        int screenHeight = getScreenHeight(context);
        return metrics.widthPixels < screenHeight ? metrics.widthPixels : screenHeight;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);

        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);

        // since API 17 realSize is applicable
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) { // ver < 3.2 (HONEYCOMB_MR2)
            // Before API 13 there is no real-size query, so this returns the height from
            // getMetrics, which can leave out system decorations.
            return metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) { // ver == 3.2 (HONEYCOMB_MR2)
            // below needs API 13+
            try {
                // On API 13 only, getRealHeight is looked up by name and invoked. Any exception is
                // logged and control drops to the final fallback return.
                return (Integer) display.getClass().getMethod("getRealHeight").invoke(display);
            } catch (Exception e) {
                Log.e(DisplayUtils.class.getSimpleName(), e.getMessage());
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) { // ver 4.0~4.1 (ICE_CREAM_SANDWICH ~ JELLY_BEAN)
            // below needs API 14
            try {
                // APIs 14 to 16 call getRawHeight the same way, but a failure here is dropped
                // without logging before the same fallback.
                return (Integer) display.getClass().getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // ver >= 4.2 (JELLY_BEAN_MR1)
            // below needs API 17
            display.getRealMetrics(metrics);
            // From API 17, getRealMetrics has overwritten metrics with the full display size, so
            // heightPixels now includes decorations.
            return metrics.heightPixels;
        }
        // reflection failed, fall back to heightPixels
        return metrics.heightPixels;
    }

    /**
     * Returns the larger of height and width, using the same API-level branches as getScreenHeight
     * inline. For example, height 2340 and width 1080 give 2340.
     */
    public static int getMaxDisplaySize(Context context) {
        int screenHeight;

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);

        int screenWidth = getScreenWidth(context);

        // since API 17 realSize is applicable
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) { // ver < 3.2 (HONEYCOMB_MR2)
            return metrics.heightPixels > screenWidth ? metrics.heightPixels : screenWidth;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) { // ver == 3.2 (HONEYCOMB_MR2)
            // below needs API 13+
            try {
                // Each branch compares its own height reading against the same getMetrics width
                // fetched above.
                screenHeight = (Integer) display.getClass().getMethod("getRealHeight").invoke(display);
                return screenHeight > screenWidth ? screenHeight : screenWidth;
            } catch (Exception e) {
                Log.e(DisplayUtils.class.getSimpleName(), e.getMessage());
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) { // ver 4.0~4.1 (ICE_CREAM_SANDWICH ~ JELLY_BEAN)
            // below needs API 14
            try {
                screenHeight = (Integer) display.getClass().getMethod("getRawHeight").invoke(display);
                return screenHeight > screenWidth ? screenHeight : screenWidth;
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // ver >= 4.2 (JELLY_BEAN_MR1)
            // below needs API 17
            display.getRealMetrics(metrics);
            return metrics.heightPixels > screenWidth ? metrics.heightPixels : screenWidth;
        }
        // reflection failed, fall back to heightPixels
        return metrics.heightPixels > screenWidth ? metrics.heightPixels : screenWidth;
    }

    /**
     * Reads a resource id from the internal status_bar_height field by reflection, then converts
     * it to pixels with this context's resources. Any failure (class or field absent, parse error,
     * resource not found) prints a stack trace and leaves the result at 0. Callers have to treat 0
     * as unknown.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimens = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            // The field value comes back boxed, so toString and parseInt turn it into the int
            // resource id.
            int resId = Integer.parseInt(field.get(dimens).toString());
            result = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
