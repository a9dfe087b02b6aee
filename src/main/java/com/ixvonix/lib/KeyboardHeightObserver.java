/*
 * Reports the soft keyboard opening and closing by comparing the given screen height with the root
 * view's visible window frame on each global layout pass. The constructor registers the observer
 * at once. keyboardOpen records which transition was last reported and so which one is looked for
 * next; listeners hear of each transition, with the pixel difference when it opens.
 */
package com.ixvonix.lib;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardHeightObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;
    private final int screenHeight;
    private boolean keyboardOpen;
    private int keyboardHeight;
    private int heightThreshold = 100;
    /**
     * Threshold in dp: 148 on Lollipop and later, 100 before that.
     */
    private int thresholdDp = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0) + heightThreshold;
    private final List<KeyboardListener> listeners = new LinkedList<>();

    public KeyboardHeightObserver(View rootView, int screenHeight) {
        this.rootView = rootView;
        this.screenHeight = screenHeight;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        // Converted to pixels on every pass with the current density, so at density 3.0 a 148 dp
        // threshold becomes 444 px.
        int threshold = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                thresholdDp,
                rootView.getResources().getDisplayMetrics());

        rootView.getWindowVisibleDisplayFrame(r);
        // The part of the screen height that the visible frame does not cover: on a 1920 px screen
        // with a 1100 px visible frame the difference is 820 px, above 444, so an opening is
        // reported.
        int heightDiff = screenHeight - (r.bottom - r.top);
        Log.d(KeyboardHeightObserver.class.getSimpleName(), "heightDiff: " + heightDiff);

        // Only transitions are reported. A change in height while the keyboard is open is not
        // notified, and a difference of exactly the threshold changes nothing.
        if (!keyboardOpen && heightDiff > threshold) { // if more than thresholdDp, its probably a keyboard...
            keyboardOpen = true;
            notifyKeyboardShown(heightDiff);
        } else if (keyboardOpen && heightDiff < threshold) {
            keyboardOpen = false;
            notifyKeyboardHidden();
        }
    }

    /**
     * Changes the state without notifying anyone; the next layout pass then looks only for the
     * opposite transition.
     */
    public void setKeyboardOpen(boolean keyboardOpen) {
        this.keyboardOpen = keyboardOpen;
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    /**
     * Holds the last height reported on opening; it is not cleared when the keyboard closes.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void addKeyboardListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public void removeKeyboardListener(KeyboardListener listener) {
        listeners.remove(listener);
    }

    private void notifyKeyboardShown(int keyboardHeight) {
        // Stored before the loop so a listener that calls getKeyboardHeight sees the new value.
        this.keyboardHeight = keyboardHeight;
        for (KeyboardListener listener : listeners) {
            if (null != listener) {
                listener.onKeyboardShown(keyboardHeight);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener listener : listeners) {
            if (null != listener) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

}
