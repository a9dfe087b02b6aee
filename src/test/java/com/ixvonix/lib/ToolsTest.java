/*
 * Robolectric tests for the keyboard theme's tool notification, the boost and battery result
 * screens, how the tool claim is shared between sibling packages through PackageSyncer broadcasts,
 * the keep-alive charging job, lazily built services, the daily task, keyboard height detection
 * and the process check. Each test gets a fresh application from setUp and reads what the code
 * under test did through Robolectric shadows: posted notifications, started activities and
 * services, sent broadcasts, pending jobs and looper queues. The notificationView and clickAndGet
 * helpers inflate the single posted notification and press its buttons.
 */
package com.ixvonix.lib;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.cleaner.BatteryResultActivity;
import com.bralerix.plugin.cleaner.BoostResultActivity;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.tools.ToolService;
import com.ikeyboard.emoji.samsungemoji.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Used as the context for the code under test and as the target of shadowOf, which reports the
     * activities, services and broadcasts that context started.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        app = RuntimeEnvironment.getApplication();
        Statics.install(ThemeStateManager.TARGET_KEYBOARD, false);
    }

    /**
     * Fails unless exactly one ongoing notification is posted. Its RemoteViews are inflated into a
     * throwaway FrameLayout so that buttons can be found by id and clicked. A test that updates
     * the notification twice still expects one, so an update must replace the earlier notification
     * rather than add another.
     */
    private View notificationView() {
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertTrue((posted.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return posted.get(0).contentView.apply(app, new FrameLayout(app));
    }

    /**
     * Idling the main looper lets any work the click posts run before the started activity is
     * read. Nothing started gives null, so the caller's getComponent then throws.
     */
    private Intent clickAndGet(View notification, int id) {
        notification.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theSplashPostsTheToolNotificationWhoseButtonsOpenTheTools() {
        // Setting up SplashActivity is all it takes here for the tool notification to be posted.
        Robolectric.buildActivity(SplashActivity.class).setup();
        View notification = notificationView();

        assertEquals(BoostResultActivity.class.getName(), clickAndGet(notification, R.id.notification_boost_container).getComponent().getClassName());
        assertEquals(BatteryResultActivity.class.getName(), clickAndGet(notification, R.id.notification_battery_container).getComponent().getClassName());
        assertEquals(SplashActivity.class.getName(), clickAndGet(notification, R.id.notification_theme_container).getComponent().getClassName());
        // The wifi button starts ToolService rather than an activity, so it is read from started
        // services and needs no looper idle.
        notification.findViewById(R.id.notification_wifi_container).performClick();
        Intent toggle = shadowOf(app).getNextStartedService();
        assertEquals(ToolService.class.getName(), toggle.getComponent().getClassName());

        // The captured intent is delivered to a created ToolService, then the wifi button is
        // pressed on the notification as it now stands. The started action must flip the current
        // state: WIFI_OFF when wifi is on, WIFI_ON when it is off.
        Robolectric.buildService(ToolService.class, toggle).create().startCommand(0, 1);
        String expected = WifiUtils.isWifiEnabled(app) ? "WIFI_OFF" : "WIFI_ON";
        notificationView().findViewById(R.id.notification_wifi_container).performClick();
        assertEquals(expected, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void resultScreensShowTheBoostAndTheBattery() {
        BoostResultActivity boost = Robolectric.buildActivity(BoostResultActivity.class, BoostResultActivity.newIntent(app)).setup().get();
        TextView boostText = (TextView) ((ViewGroup) boost.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(boostText.getText().toString().endsWith("of memory freed"));

        // The sticky broadcast is sent before the activity is built so that it can be read while
        // the activity is created. Level 45 of scale 50 gives 45 * 100 / 50 = 90, shown as "90%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        BatteryResultActivity battery = Robolectric.buildActivity(BatteryResultActivity.class).setup().get();
        assertEquals("90%", ((TextView) ((ViewGroup) battery.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void theMeterFillsOneBarByLevel() throws Exception {
        ToolManager tools = ToolManager.getInstance();
        // setField writes the private boostLevel directly, so the level is never measured. At 65
        // only the yellow bar has progress, and at 40 only the green one does, so one bar is
        // filled at a time and the switch point lies above 40 and at most 65.
        Statics.setField(tools, "boostLevel", 65);
        tools.updateNotification(app);
        View notification = notificationView();
        assertEquals(65, ((ProgressBar) notification.findViewById(R.id.notification_boost_image_pb_yellow)).getProgress());
        assertEquals(0, ((ProgressBar) notification.findViewById(R.id.notification_boost_image_pb_green)).getProgress());

        Statics.setField(tools, "boostLevel", 40);
        tools.updateNotification(app);
        notification = notificationView();
        assertEquals(0, ((ProgressBar) notification.findViewById(R.id.notification_boost_image_pb_yellow)).getProgress());
        assertEquals(40, ((ProgressBar) notification.findViewById(R.id.notification_boost_image_pb_green)).getProgress());
    }

    @Test
    public void aNotificationThatFailsToBuildClaimsNothing() {
        // A wrapper whose getResources throws makes building the notification fail. The exception
        // must not reach the test, nothing may be posted, and no empty package name may be
        // recorded as a claim.
        ToolManager.getInstance().updateNotification(new android.content.ContextWrapper(app) {
            @Override
            public android.content.res.Resources getResources() {
                throw new IllegalStateException("no resources");
            }
        });
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // load may return null, or a list whose values are null; the assertion accepts both and
        // rejects only an empty string among the records.
        JsonStringList records = InstallRecordStore.load(app);
        assertFalse(records != null && records.values != null && records.values.contains(""));
    }

    @Test
    public void aPeerClaimKeepsTheNotificationAwayAndAnUnclaimedRestoreClaimsAndTellsPeers() {
        // restoreState takes "current;flag;records-json", and both this package and the peer are
        // in the records.
        String own = app.getPackageName();
        JsonStringList records = new JsonStringList();
        records.values = new ArrayList<>(Arrays.asList(own, "com.peer.theme"));

        // When a peer is named as current, the peer becomes current and this package posts no
        // notification.
        ToolManager.restoreState("com.peer.theme;true;" + records.toJson());
        assertEquals("com.peer.theme", ToolManager.getCurrentPackage());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // When the current field is empty, this package claims the tool. The last broadcast then
        // goes to the peer package, and its payload names this package first with the flag true.
        ToolManager.restoreState(";true;" + records.toJson());
        assertEquals(own, ToolManager.getCurrentPackage());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent sync = sent.get(sent.size() - 1);
        assertEquals("com.peer.theme", sync.getPackage());
        assertTrue(sync.getStringExtra(PackageSyncer.EXTRA_PAYLOAD).startsWith(own + ";true;"));
    }

    @Test
    public void aSyncFromAPeerReachesTheReceivingSide() {
        // Sync type 102 carries "current|records-json". The receiver must store the peer's install
        // record and the peer as the current package.
        new PackageSyncer.Receiver().onReceive(app, new Intent(PackageSyncer.ACTION_SYNC)
                .putExtra(PackageSyncer.EXTRA_SYNC_TYPE, 102)
                .putExtra(PackageSyncer.EXTRA_PAYLOAD, "com.peer.theme|[\"com.peer.theme\"]"));
        assertTrue(InstallRecordStore.hasRecord(app, "com.peer.theme"));
        assertEquals("com.peer.theme", InstallRecordStore.loadCurrentPkg(app));

        // Sync type 101 carries "package;show;records". The receiver must write the package to the
        // current-tool preference and store the show flag as false.
        new PackageSyncer.Receiver().onReceive(app, new Intent(PackageSyncer.ACTION_SYNC)
                .putExtra(PackageSyncer.EXTRA_SYNC_TYPE, 101)
                .putExtra(PackageSyncer.EXTRA_PAYLOAD, "com.peer.theme;false;"));
        assertEquals("com.peer.theme", PreferenceManager.getDefaultSharedPreferences(app).getString(SettingsUtils.KEY_CUR_NOTIFICATION_TOOL_PKG, ""));
        assertFalse(SettingsUtils.getBoolean(app, SettingsUtils.KEY_SHOW_NOTIFICATION_TOOL, true));
    }

    @Test
    public void aRestoredSiblingClaimIsWhatEverySyncItSetsOffTells() {
        // The manager exists before the sync arrives. Restoring a claim that names a sibling must
        // not make this package reclaim it: every broadcast the restore sets off must name the
        // sibling first, and the sibling stays current.
        ToolManager.getInstance();
        new PackageSyncer.Receiver().onReceive(app, new Intent(PackageSyncer.ACTION_SYNC)
                .putExtra(PackageSyncer.EXTRA_SYNC_TYPE, 101)
                .putExtra(PackageSyncer.EXTRA_PAYLOAD, "com.sib.one;false;[\"com.sib.one\",\"" + app.getPackageName() + "\"]"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertFalse(sent.isEmpty());
        for (Intent sync : sent) {
            assertTrue(sync.getStringExtra(PackageSyncer.EXTRA_PAYLOAD).startsWith("com.sib.one;"));
        }
        assertEquals("com.sib.one", ToolManager.getCurrentPackage());
    }

    @Test
    public void keepAliveSchedulesOneChargingJobAndCancelsIt() {
        // A null second argument still schedules. Job 1001 repeats every 15 min (900000 ms) with a
        // 5 min (300000 ms) flex, only while charging, and is run by AliveJobService. cancelAll
        // must leave no pending job.
        KeepAliveScheduler.schedule(app, null);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        JobInfo job = pending.get(0);
        assertEquals(1001, job.getId());
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());
        assertEquals(5 * 60 * 1000L, job.getFlexMillis());
        assertTrue(job.isRequireCharging());
        assertEquals(AliveJobService.class.getName(), job.getService().getClassName());

        KeepAliveScheduler.cancelAll(app);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    /**
     * Logs each init with the bundle's "name" and whether it ran on the main looper, and logs each
     * release. The log is static, so it is shared by every instance and cleared at the start of
     * the test.
     */
    public static class Counter implements Service2 {
        static final List<String> calls = new ArrayList<>();

        @Override
        public void init(Context context, Bundle bundle) {
            calls.add("init " + bundle.getString("name") + " on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "work"));
        }

        @Override
        public void release() {
            calls.add("release");
        }
    }

    @Test
    public void servicesAreMadeLazilyOnTheirThreadAndReleasedLater() throws Exception {
        Counter.calls.clear();
        Bundle extras = new Bundle();
        extras.putString("name", "a");
        ServiceInfo mainInfo = new ServiceInfo(Counter.class, Service2.ThreadMode.MAIN_THREAD, extras);
        // Preloading a MAIN_THREAD service posts its creation to the main looper, so nothing is
        // logged until the looper is idled.
        ServiceManager.getInstance(app).preload(mainInfo);
        assertTrue(Counter.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("init a on main"), Counter.calls);
        // Two lookups give the same instance. After up to 10 s of idle main-looper time that
        // instance is released, and the next lookup builds a new one, which is logged as a third
        // entry.
        Service2 first = ServiceManager.getService(app, mainInfo);
        assertTrue(first == ServiceManager.getService(app, mainInfo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("init a on main", "release"), Counter.calls);
        assertTrue(ServiceManager.getService(app, mainInfo) != first);

        // A WORK_THREAD info with the same class and extras is not served from the MAIN_THREAD
        // cache: it logs a fresh init. Under this test runner that init is also reported as on
        // main.
        ServiceInfo workInfo = new ServiceInfo(Counter.class, Service2.ThreadMode.WORK_THREAD, extras);
        ServiceManager.getService(app, workInfo);
        assertEquals(Arrays.asList("init a on main", "release", "init a on main", "init a on main"), Counter.calls);
    }

    @Test
    public void dailyTaskWaitsADayOnTheWorkerAndCanBeCancelled() {
        // The daily task is posted on the App worker looper, due 86400000 ms (24 h) from now
        // within a 1 s tolerance. After cancelDaily the next scheduled time is Duration.ZERO,
        // meaning the queue is empty.
        TaskScheduler.getInstance().scheduleDaily();
        Looper worker = App.getWorkerHandler().getLooper();
        assertEquals(86400000L, shadowOf(worker).getLastScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis(), 1000);
        TaskScheduler.getInstance().cancelDaily();
        assertEquals(Duration.ZERO, shadowOf(worker).getNextScheduledTaskTime());
    }

    @Test
    public void keyboardHeightIsWhatTheVisibleFrameLacks() {
        View root = Robolectric.buildActivity(SplashActivity.class).setup().get().getWindow().getDecorView();
        android.graphics.Rect frame = new android.graphics.Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // The second argument sets the full height that the visible frame is measured against. The
        // reported keyboard height is that value minus the frame height, so frame + 820 reports
        // 820.
        KeyboardHeightObserver observer = new KeyboardHeightObserver(root, frame.height() + 820);
        // A one-element array lets the anonymous listener hand its value back to the test.
        final int[] shown = new int[1];
        observer.addKeyboardListener(new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                shown[0] = keyboardHeight;
            }

            @Override
            public void onKeyboardHidden() {
            }
        });
        observer.onGlobalLayout();
        assertTrue(observer.isKeyboardOpen());
        assertEquals(820, shown[0]);

        // A gap of 100 px is not reported as an open keyboard.
        KeyboardHeightObserver exact = new KeyboardHeightObserver(root, frame.height() + 100);
        exact.onGlobalLayout();
        assertFalse(exact.isKeyboardOpen());
        // Below the 148 dp threshold, as system bars alone can be, no keyboard is reported.
        int bars = (int) (140 * app.getResources().getDisplayMetrics().density);
        KeyboardHeightObserver barsOnly = new KeyboardHeightObserver(root, frame.height() + bars);
        barsOnly.onGlobalLayout();
        assertFalse(barsOnly.isKeyboardOpen());
    }

    @Test
    public void aProcessRunsOnlyUnderItsExactName() {
        // Names are matched whole: with "com.example.keyboard" running, its prefix "com.example"
        // counts as not running.
        android.app.ActivityManager am = (android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.RunningAppProcessInfo info = new android.app.ActivityManager.RunningAppProcessInfo();
        info.processName = "com.example.keyboard";
        shadowOf(am).setProcesses(Arrays.asList(info));
        assertTrue(ProcessChecker.isProcessRunning(app, "com.example.keyboard"));
        assertFalse(ProcessChecker.isProcessRunning(app, "com.example"));
    }
}
