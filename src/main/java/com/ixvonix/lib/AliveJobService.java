package com.ixvonix.lib;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The keep-alive job: while it runs it keeps the process up and the tool notification drawn,
 * until the system stops it and runs it again later.
 */
public class AliveJobService extends JobService {
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        running = true;
        ToolManager.getInstance().updateNotification(getApplicationContext());
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        running = false;
        return true;
    }
}
