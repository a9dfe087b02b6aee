/*
 * Fills static layout values through init: the column count capped at 4 (6 becomes 4, 3 stays 3),
 * fixed ratios 0.05 and 0.25, and 15 dp converted to pixels for the context's display.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.util.TypedValue;

public class DisplayConfig {

    public static float smallRatio;
    public static float largeRatio;
    public static int spacingPx;
    public static int columnCount;

    public static void init(Context context, int column) {
        columnCount = column;
        if (columnCount > 4) {
            columnCount = 4;
        }
        smallRatio = 0.05f;
        largeRatio = 0.25f;
        spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
    }
}
