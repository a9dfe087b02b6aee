/*
 * Counts down on the main looper. startCountDown posts tick one second out, and each tick lowers
 * secondsLeft and redraws, reposting itself until the count reaches zero. finishCountDown then
 * cancels any pending tick, switches the drawing to the close mark and calls onReady. setTotalTime
 * sets the count before the start. finished is never cleared, so onReady fires at most once per
 * view.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A round countdown of whole seconds; once it runs out (or is finished early) it shows a close
 * mark and tells its listener.
 */
public class CountDownView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;
    private boolean finished;
    private ReadyCallback listener;

    /**
     * Runs on the main looper, so invalidate can be called directly from here.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With setTotalTime(3), the tick at 1 s shows 2, the tick at 2 s shows 1, and the tick
            // at 3 s reaches 0 and finishes.
            secondsLeft--;
            // Using <= also catches a total of 0 or less, which finishes on the first tick.
            if (secondsLeft <= 0) {
                finishCountDown();
            } else {
                invalidate();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountDownView(Context context) {
        super(context);
    }

    public void setTotalTime(int seconds) {
        secondsLeft = seconds;
    }

    public void setCountDownListener(ReadyCallback listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        // Removing first keeps a repeated start from running two tick chains at once.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
        invalidate();
    }

    public void finishCountDown() {
        // Cancels any pending tick, so calling this early stops the count.
        handler.removeCallbacks(tick);
        // This guard keeps a second call from redrawing or notifying again.
        if (!finished) {
            finished = true;
            invalidate();
            if (listener != null) {
                listener.onReady();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the shorter side, so the circle fits inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0x99, 0, 0, 0));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        paint.setColor(Color.WHITE);
        if (finished) {
            paint.setStrokeWidth(r / 6);
            float d = r / 2;
            canvas.drawLine(getWidth() / 2f - d, getHeight() / 2f - d, getWidth() / 2f + d, getHeight() / 2f + d, paint);
            canvas.drawLine(getWidth() / 2f + d, getHeight() / 2f - d, getWidth() / 2f - d, getHeight() / 2f + d, paint);
        } else {
            paint.setTextSize(r);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text size r with the baseline lowered by r/3 roughly centres the digits vertically.
            canvas.drawText(String.valueOf(secondsLeft), getWidth() / 2f, getHeight() / 2f + r / 3, paint);
        }
    }
}
