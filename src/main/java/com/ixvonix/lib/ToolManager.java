/*
 * Maintains an ongoing notification with Wi-Fi and mobile data toggles, a boost meter, a battery
 * meter and a shortcut to the splash screen, and coordinates with other packages over which one
 * owns it. The singleton registers receivers for battery and Wi-Fi changes and a preference
 * listener, and each change to a cached value calls updateNotification. That method draws only
 * when the show flag is on and no other package is recorded as owner. When allowed, it stores the
 * owner and install records and syncs through the inherited PackageSyncer methods. buildPayload
 * and restoreState carry the owner, the show flag and the install records between packages as one
 * separated string.
 */
package com.ixvonix.lib;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ikeyboard.emoji.samsungemoji.R;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.cleaner.BatteryResultActivity;
import com.bralerix.plugin.cleaner.BoostResultActivity;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.tools.ToolService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

public class ToolManager extends PackageSyncer implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Maximum of every progress bar and exclusive upper bound of the random boost draw.
     */
    private static final int MAX_LEVEL = 100;
    /**
     * Boost levels above this go in the yellow bar; levels at or below it go in the green bar.
     */
    private static final int LOW_BOOST_LIMIT = 50;
    private static final String EMPTY_STRING = "";
    /**
     * Separates the three payload fields: package, show flag and install records.
     */
    private static final String SEPARATOR = ";";
    private static final String CHANNEL_ID = "ToolManager";

    @Nullable
    private static ToolManager instance;

    /**
     * Battery percentage shown in the notification; it stays 100 until the first battery broadcast
     * arrives.
     */
    private int batteryLevel = 100;
    private boolean wifiEnabled;
    private boolean mobileDataEnabled;
    /**
     * -1 means no level has been chosen yet, so updateNotification then picks one in 30..80.
     */
    private int boostLevel = -1;

    private NotificationManager notificationManager;

    /**
     * Static, so it is created at most once per process, and only on Android O and later; on older
     * versions it stays null.
     */
    private static NotificationChannel channel;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the show-flag key reacts: the toggle re-syncs peers and redraws, which either posts
        // or cancels the notification.
        if ("pref_key_show_notification_tool_show".equals(key)) {
            syncPackages(App.getAppContext());
            updateNotification(App.getAppContext());
        }
    }

    @Override
    protected boolean isEnabled() {
        return FeatureFlags.NOTIFICATION_TOOL_ENABLED;
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            int lastLevel = batteryLevel;
            // Scales the level to a percent and truncates it. For example, level 45 of scale 50
            // gives 90, and level 1 of scale 3 gives 33.
            batteryLevel = (int) (100f * current / max);

            // Redraws only when the truncated percent changes, not on every broadcast.
            if (lastLevel != batteryLevel) {
                updateNotification(App.getAppContext());
            }
        }
    };

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    // Reads the current state instead of the intent extras; setWifiEnabled redraws
                    // only when the value changes.
                    setWifiEnabled(WifiUtils.isWifiEnabled(context));
                }
            }
        }
    };

    @NonNull
    public static synchronized ToolManager getInstance() {
        // Lazy and synchronized, so the constructor's receiver and listener registration happens
        // once for the singleton.
        if (instance == null) {
            instance = new ToolManager();
        }
        return instance;
    }

    private ToolManager() {
        Context context = App.getAppContext();
        // ACTION_BATTERY_CHANGED is sticky, so the battery receiver runs right after registering
        // with the last known level. The receivers are registered on the application context and
        // are not unregistered here.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        mobileDataEnabled = isMobileDataEnabled();

        SharedPreferences sp = context.getSharedPreferences("NEW_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        if (sp != null) {
            // Android holds preference listeners weakly; the static instance keeps this listener
            // reachable.
            sp.registerOnSharedPreferenceChangeListener(this);
        }
    }

    public void setMobileDataEnabled(boolean mobileDataEnabled) {
        if (this.mobileDataEnabled != mobileDataEnabled) {
            this.mobileDataEnabled = mobileDataEnabled;
            updateNotification(App.getAppContext());
        }
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        if (this.wifiEnabled != wifiEnabled) {
            this.wifiEnabled = wifiEnabled;
            updateNotification(App.getAppContext());
        }
    }

    /**
     * Draws 0..99 and clamps it to 30..80. So 30 of the 100 values (0..29) become 30, and 19
     * values (81..99) become 80. It always redraws afterwards.
     */
    public void randomizeBoostLevel() {
        Random random = new Random(System.currentTimeMillis());
        boostLevel = random.nextInt(MAX_LEVEL);
        if (boostLevel < 30) {
            boostLevel = 30;
        }
        if (boostLevel > 80) {
            boostLevel = 80;
        }

        updateNotification(App.getAppContext());
    }

    private boolean isMobileDataEnabled() {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false;
        try {
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            // A hidden method is read by reflection. Any failure, including a null result failing
            // to unbox, leaves the value false.
            mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(cm);
        } catch (Exception e) {
        }
        return mobileDataEnabled;
    }

    public static boolean isCurrentPackage(@NonNull Context context) {
        String packageName = context.getPackageName();
        // True when this app's package is the recorded owner of the notification.
        return TextUtils.equals(getCurrentPackage(), packageName);
    }

    private static boolean isToolPackageSet(@NonNull Context context) {
        // getCurrentPackage never returns null, so comparing with the empty string is enough to
        // detect that there is no owner.
        return !TextUtils.equals(getCurrentPackage(), EMPTY_STRING);
    }

    @Nullable
    @Override
    protected String getPeerKey(@NonNull Context context) {
        // The stored owner package serves as the peer key for the inherited sync.
        return getCurrentPackage();
    }

    @Override
    protected JsonStringList loadPackageList(@NonNull Context context) {
        return InstallRecordStore.load(context);
    }

    @Override
    protected void savePackageList(@NonNull Context context, @NonNull JsonStringList list) {
        InstallRecordStore.save(context, list);
    }

    @Override
    protected int getSyncType() {
        return 101;
    }

    @NonNull
    @Override
    public String buildPayload(@NonNull Context context, @Nullable String packageName, @Nullable String installRecords) {
        SharedPreferences sp = context.getSharedPreferences("NEW_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        // The show flag defaults to true when unset, matching updateNotification.
        boolean showNotificationTool = sp != null && sp.getBoolean("pref_key_show_notification_tool_show", true);

        String payload = EMPTY_STRING;
        if (!TextUtils.isEmpty(packageName)) {
            payload += packageName;
        }
        // Both separators are always written. So package com.x, flag false and records R give
        // com.x;false;R, while a null package with flag true gives ;true;R.
        payload += SEPARATOR + Boolean.toString(showNotificationTool) + SEPARATOR;
        if (!TextUtils.isEmpty(installRecords)) {
            payload += installRecords;
        }

        return payload;
    }

    @NonNull
    public static String getCurrentPackage() {
        Context context = App.getAppContext();
        if (context == null) {
            return EMPTY_STRING;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp == null ? EMPTY_STRING : sp.getString("pref_key_cur_notification_tool_pkg", EMPTY_STRING);
    }

    /**
     * Applies a payload from buildPayload. String.split drops trailing empty parts, so ";true;"
     * yields two parts. Reading parts[2] then throws and installRecords keeps its default. Fields
     * parsed before a failure are kept, and the show flag defaults to false here.
     */
    public static void restoreState(@Nullable String payload) {
        // Set default values
        String packageName = EMPTY_STRING;
        String installRecords = EMPTY_STRING;
        boolean showNotificationTool = false;

        Context context = App.getAppContext();
        SharedPreferences notificationSp = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor collects both the restored package and a possible automatic claim; it is
        // applied before a claim is synced, and further down before the show flag is written.
        SharedPreferences.Editor editor = notificationSp == null ? null : notificationSp.edit();
        SharedPreferences sp = context.getSharedPreferences("NEW_SHARED_PREFERENCES", Context.MODE_PRIVATE);

        if (TextUtils.isEmpty(payload)) {
            // Nothing to restore; keep the defaults
        } else {
            try {
                String[] parts = payload.split(SEPARATOR);
                // split keeps a leading empty part. So for ;true; the package is empty and true is
                // read, which lets the automatic claim below run.
                packageName = parts[0];
                // Boolean.valueOf yields true only for the text true in any letter case; anything
                // else gives false.
                showNotificationTool = Boolean.valueOf(parts[1]);
                installRecords = parts[2];
            } catch (Exception e) {
            }
        }

        if (editor != null) {
            // The restored package is staged even when empty, which clears any stored owner once
            // the editor is applied.
            editor.putString("pref_key_cur_notification_tool_pkg", packageName);
        }

        try {
            // Any exception from parsing or saving is swallowed, and the claim check below then
            // sees whatever records are already stored.
            JsonStringList list = JsonStringList.fromJson(installRecords);
            InstallRecordStore.save(context, list);
        } catch (Exception e) {
        }

        // If no package specified yet, specify one automatically
        if (TextUtils.isEmpty(packageName) && InstallRecordStore.shouldClaim(context, context.getPackageName())) {
            if (editor != null) {
                editor.putString("pref_key_cur_notification_tool_pkg", context.getPackageName());
                // Applied before the sync, which reads the claim back and tells the peers.
                editor.apply();
            }
            // getInstance may construct the singleton here, which registers its receivers and the
            // preference listener.
            getInstance().syncPackages(context);
        }

        if (editor != null) {
            // On the path without a claim, this is the only write of the restored package.
            editor.apply();
        }
        // Written after the claim and records are stored: if the ToolManager listener is already
        // registered and this value changes, it re-syncs what this app now holds and redraws.
        sp.edit().putBoolean("pref_key_show_notification_tool_show", showNotificationTool).apply();
        if (showNotificationTool) {
            // When the flag is false no redraw is requested here, so an existing notification
            // stays unless the listener fires.
            getInstance().updateNotification(context);
        }
    }

    public void updateNotification(@Nullable Context context) {
        // A disabled feature or a null context leaves both the notification and the stored owner
        // untouched.
        if (!FeatureFlags.NOTIFICATION_TOOL_ENABLED || context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("NEW_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences notificationSp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean showNotificationTool = sp != null && sp.getBoolean("pref_key_show_notification_tool_show", true);
        boolean toolPackageSet = isToolPackageSet(context);
        boolean isCurrentPackage = isCurrentPackage(context);
        // Allowed when nobody owns the tool yet or this app already does; another owner blocks
        // both drawing and the bookkeeping below.
        boolean allowed = !toolPackageSet || isCurrentPackage;

        String packageName = EMPTY_STRING;
        if (showNotificationTool && allowed) {
            ensureChannel(context);
            try {
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.resident_notification_layout);
                int wifiImg = wifiEnabled ? R.drawable.ic_wifi_selected : R.drawable.ic_wifi;
                // Each toggle carries the opposite action; for example, with Wi-Fi on, the button
                // sends WIFI_OFF to ToolService.
                ToolService.ToolAction wifiOnOff = wifiEnabled ? ToolService.ToolAction.WIFI_OFF : ToolService.ToolAction.WIFI_ON;
                bindToggle(context, rv, R.id.notification_wifi_container, R.id.notification_wifi_image,
                        wifiImg, ToolService.class, wifiOnOff);
                int mobileDataImg = mobileDataEnabled ? R.drawable.ic_mobile_data_selected : R.drawable.ic_mobile_data;
                ToolService.ToolAction mobileDataOnOff = mobileDataEnabled ? ToolService.ToolAction.MOBILE_DATA_OFF : ToolService.ToolAction.MOBILE_DATA_ON;
                bindToggle(context, rv, R.id.notification_mobile_data_container, R.id.notification_mobile_data_image,
                        mobileDataImg, ToolService.class, mobileDataOnOff);

                Random random = new Random(System.currentTimeMillis());
                int boostProgressYellow = 0;
                // A level is picked only on the first draw; later draws reuse it until
                // randomizeBoostLevel changes it.
                if (boostLevel == -1) {
                    boostLevel = random.nextInt(MAX_LEVEL);
                    if (boostLevel < 30) {
                        boostLevel = 30;
                    }
                    if (boostLevel > 80) {
                        boostLevel = 80;
                    }
                }
                int boostProgress = boostLevel;
                // Only one bar is filled: 65 fills the yellow bar and leaves green at 0, while 40
                // fills green and leaves yellow at 0.
                if (boostProgress > LOW_BOOST_LIMIT) {
                    boostProgressYellow = boostProgress;
                    boostProgress = 0;
                }
                Intent intent = BoostResultActivity.newIntent(context);
                PendingIntent boostPendingIntent = getActivityIntent(context, intent);
                rv.setProgressBar(R.id.notification_boost_image_pb_yellow, MAX_LEVEL, boostProgressYellow, false);
                rv.setProgressBar(R.id.notification_boost_image_pb_green, MAX_LEVEL, boostProgress, false);
                bindButton(rv, R.id.notification_boost_container, R.id.notification_boost_image,
                        R.drawable.ic_boost, boostPendingIntent);

                int battery = batteryLevel;

                String percentage = context.getResources().getString(R.string.notification_bar_battery, battery);
                Intent batteryIntent = BatteryResultActivity.newIntent(context);
                PendingIntent batteryPendingIntent = getActivityIntent(context, batteryIntent);
                rv.setTextViewText(R.id.notification_battery_text, percentage);
                rv.setProgressBar(R.id.notification_battery_pb, MAX_LEVEL, battery, false);
                bindButton(rv, R.id.notification_battery_container, R.id.notification_battery_image,
                        R.drawable.ic_battery, batteryPendingIntent);

                Intent splashIntent = new Intent(context, SplashActivity.class);
                PendingIntent themePendingIntent = getActivityIntent(context, splashIntent);
                bindButton(rv, R.id.notification_theme_container, R.id.notification_theme_image,
                        R.drawable.ic_theme, themePendingIntent);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder.setPriority(Notification.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.ic_status_icon)
                        .setContentTitle(EMPTY_STRING)
                        .setContentText(EMPTY_STRING)
                        .setContent(rv);
                // Channels are required from O on; ensureChannel above has already set the static
                // channel on these versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder.setChannelId(channel.getId());
                }

                if (notificationManager == null) {
                    notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                }
                Notification notification = notificationBuilder.build();
                // Assigning ONGOING replaces the built flags, and reusing id 0 makes each post
                // replace the previous notification.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(0, notification);
                // Set only after a successful post; this becomes the owner recorded below.
                packageName = context.getPackageName();
            } catch (Exception e) {
                // Nothing was posted, so the claim and the install records stay as they are.
                return;
            }
        } else {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationManager != null) {
                // cancelAll removes every notification this app posted, not only the tool one.
                notificationManager.cancelAll();
            }

            if (notificationSp != null) {
                // When not drawing, the existing owner is read back, so the write below stores the
                // same value again.
                packageName = notificationSp.getString("pref_key_cur_notification_tool_pkg", EMPTY_STRING);
            }
        }

        // Stores the owner and adds it to the install records once. A duplicate is skipped and the
        // records are saved only when something was added, while the sync runs every time.
        if (allowed) {
            if (notificationSp != null) {
                notificationSp.edit().putString("pref_key_cur_notification_tool_pkg", packageName).apply();
            }

            JsonStringList list = InstallRecordStore.load(context);
            // A missing list or missing list body is replaced by an empty list before the check.
            if (list == null || list.values == null) {
                list = new JsonStringList();
                list.values = new ArrayList<>();
            }
            if (!list.values.contains(packageName)) {
                list.values.add(packageName);
                InstallRecordStore.save(context, list);
            }

            syncPackages(context);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createChannel(Context context, String channelId, String name, String description, int importance) {
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // The SDK check keeps this call on O and later, where looking up the service by class
            // is available.
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        return channel;
    }

    private static void ensureChannel(Context context) {
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel == null) {
            // Because the channel is static, the creation call runs only while it is still null.
            channel = createChannel(context, CHANNEL_ID, "Notification", EMPTY_STRING, NotificationManager.IMPORTANCE_HIGH);
        }
    }

    @NonNull
    private Intent newIntentFor(@NonNull Context context, @NonNull Class<?> target) {
        Intent intent = new Intent();
        intent.setClass(context, target);
        return intent;
    }

    private void bindToggle(@NonNull Context context, @NonNull RemoteViews remoteViews,
                            @IdRes int containerId, @IdRes int imageId, @DrawableRes int imageResId, @NonNull Class<?> target, @NonNull ToolService.ToolAction action) {
        Intent intent = newIntentFor(context, target);
        // The action string is the enum constant's name, for example WIFI_ON.
        intent.setAction(action.name());
        PendingIntent pendingIntent = getServiceIntent(context, intent);
        bindButton(remoteViews, containerId, imageId, imageResId, pendingIntent);
    }

    private PendingIntent getActivityIntent(@NonNull Context context, @NonNull Intent intent) {
        long time = System.currentTimeMillis();
        // The request code is the current time in milliseconds truncated to int, and
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and updates its extras.
        return PendingIntent.getActivity(context, (int) time, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getServiceIntent(@NonNull Context context, @NonNull Intent intent) {
        long time = System.currentTimeMillis();
        return PendingIntent.getService(context, (int) time, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void bindButton(@NonNull RemoteViews views, @IdRes int containerId, @IdRes int imageId,
                            @DrawableRes int imageResId, @NonNull PendingIntent pendingIntent) {
        views.setImageViewResource(imageId, imageResId);
        // The icon goes on the image view, but the click is attached to its container, so the
        // whole tile responds to taps.
        views.setOnClickPendingIntent(containerId, pendingIntent);
    }
}
