package com.ixvonix.lib;

import android.support.annotation.NonNull;

import com.bralerix.plugin.manager.App;

/**
 * This class represents a task scheduler: its tasks run on the app's worker thread.
 */
public final class TaskScheduler {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in int arithmetic before widening to long.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000;

    private static final long NO_DELAY = 0;

    private static final int PRIORITY = 1;

    /**
     * Created eagerly when the class loads.
     */
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    /**
     * Fixed instances, so cancel receives the same object that schedule was given.
     */
    @NonNull
    private static final Runnable dailyTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    @NonNull
    private static final Runnable nowTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Get task scheduler instance.
     *
     * @return Task scheduler
     */
    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    private TaskScheduler() {

    }

    /**
     * Schedule daily task.
     */
    public void scheduleDaily() {
        schedule(dailyTask, DAY_MS);
    }

    /**
     * Cancel daily task.
     */
    public void cancelDaily() {
        cancel(dailyTask);
    }

    /**
     * Schedule now task.
     */
    public void scheduleNow() {
        schedule(nowTask, NO_DELAY);
    }

    /**
     * Cancel now task.
     */
    public void cancelNow() {
        cancel(nowTask);
    }

    private void schedule(@NonNull Runnable runnable, long delayMs) {
        App.getWorkerHandler().postDelayed(runnable, delayMs);
    }

    private void cancel(@NonNull Runnable runnable) {
        App.getWorkerHandler().removeCallbacks(runnable);
    }
}
