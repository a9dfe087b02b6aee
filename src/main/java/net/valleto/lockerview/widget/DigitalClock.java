package net.valleto.lockerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * A lock-screen clock line: the current time, date or weekday in its layout's format.
 */
public class DigitalClock extends TextClock {

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
