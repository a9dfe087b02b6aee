/*
 * A timer task that counts ticks on the activity and fires quartile tracking from them. Each run
 * adds one tick and fires only the highest quartile reached so far; the once-only guards make
 * repeats on later ticks harmless. Once the tick count passes the duration, it stops the timers.
 */
package com.ixvonix.lib;

import java.util.TimerTask;

import kk.octopusx.vast.VastVideoActivity;

public final class ProgressTimerTask extends TimerTask {
    public ProgressTimerTask(VastVideoActivity vastActivity) { activity = vastActivity; }

    final VastVideoActivity activity;

    @Override
    public final void run() {
        VastVideoActivity.incrementTickCount(activity);
        // Integer maths with a duration of 10: ticks 2 to 4 fire the first quartile, 5 and 6 the
        // midpoint, and 7 to 10 the third quartile. Tick 11 stops the timers.
        if (VastVideoActivity.getTickCount(activity) > VastVideoActivity.getDurationSeconds(activity)) {
            VastVideoActivity.stopTimersOf(activity);
        } else if (VastVideoActivity.getTickCount(activity) >= VastVideoActivity.getDurationSeconds(activity) * 3 / 4) {
            VastVideoActivity.getPresenter(activity).fireThirdQuartile();
        } else if (VastVideoActivity.getTickCount(activity) >= VastVideoActivity.getDurationSeconds(activity) / 2) {
            VastVideoActivity.getPresenter(activity).fireMidpoint();
        } else if (VastVideoActivity.getTickCount(activity) >= VastVideoActivity.getDurationSeconds(activity) / 4) {
            VastVideoActivity.getPresenter(activity).fireFirstQuartile();
        }
    }
}
