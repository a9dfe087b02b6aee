package com.bralerix.plugin.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.ixvonix.lib.AppFeatureConfigSettings;
import com.ixvonix.lib.GuideManager;

/**
 * The application: holds the process-wide context and one worker thread for background work.
 */
public class App extends Application {
    private static Context appContext;
    private static Handler workerHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppFeatureConfigSettings.setUp(this);
        GuideManager.getInstance().initAdUnitKeys();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The handler of the worker thread, started on first use.
     */
    public static synchronized Handler getWorkerHandler() {
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("app-worker");
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        return workerHandler;
    }

    public static void runInBackground(Runnable runnable) {
        getWorkerHandler().post(runnable);
    }
}
