/*
 * Makes a text view clickable and layers a translucent white touch ripple over whatever background
 * its layout gave it.
 */
package net.valleto.lockerview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button that ripples where it is touched.
 */
public class RippleTextView extends TextView {

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The existing background becomes the ripple's content, so it still shows beneath the
        // ripple; setClickable above lets presses reach it.
        setBackground(new RippleDrawable(ColorStateList.valueOf(Color.argb(0x66, 0xFF, 0xFF, 0xFF)), getBackground(), null));
    }
}
