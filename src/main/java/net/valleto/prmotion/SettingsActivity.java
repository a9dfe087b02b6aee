/*
 * Settings screen with two switches stored through SettingsUtils. The battery switch writes two
 * preference keys and broadcasts an activate or deactivate action that carries this app's package
 * name. The notification switch records this package as the current notification tool and stores
 * its own flag. Both switches read as on when nothing is stored.
 */
package net.valleto.prmotion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.Analytics;
import com.ixvonix.lib.BaseActivity;
import com.ixvonix.lib.SettingsUtils;

@BaseActivity.Page(name = "settings")
public class SettingsActivity  extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Receivers match on these action strings, and EXTRA_NAME carries the sender's package name.
     */
    public static final String ACTION_ACTIVATE = "intent.action.kika.theme.activate";
    public static final String ACTION_DEACTIVATE = "intent.action.kika.theme.deactivate";
    public static final String EXTRA_NAME = "extra_name";

    /**
     * The intent names no component or package, so every receiver registered for the action may
     * receive it.
     */
    public static void sendActivateBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ACTIVATE);
        intent.putExtra(EXTRA_NAME, context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendDeactivateBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DEACTIVATE);
        intent.putExtra(EXTRA_NAME, context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_settings);


        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SwitchCompat batteryButton = (SwitchCompat) findViewById(R.id.btn_battry);
        // Because the listener is set before setChecked, restoring a stored value that differs
        // from the layout's initial state fires onCheckedChanged, which rewrites both keys and
        // sends a broadcast.
        batteryButton.setOnCheckedChangeListener(this);
        batteryButton.setChecked(SettingsUtils.getBoolean(this, "pref_key_battry", true));


        SwitchCompat notificationSwitcher = (SwitchCompat)findViewById(R.id.notification_tool_switch_btn);
        notificationSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                if (prefs != null) {
                    // The package name is written with apply, asynchronously, before the flag is
                    // stored.
                    prefs.edit().putString("pref_key_cur_notification_tool_pkg", getPackageName()).apply();
                }

                SettingsUtils.putBoolean(SettingsActivity.this, "pref_key_show_notification_tool_show", isChecked);
            }
        });

        // As with the battery switch, the listener is attached first, so this restore can fire it
        // and rewrite the package key.
        notificationSwitcher.setChecked(SettingsUtils.getBoolean(this, "pref_key_show_notification_tool_show", true));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsUtils.putBoolean(this, "pref_key_battry", isChecked);
        // Both keys always receive the same value.
        SettingsUtils.putBoolean(this, "pref_key_battry_lock", isChecked);

        if (isChecked) {
            sendActivateBroadcast(getApplicationContext());
        }else {
            sendDeactivateBroadcast(getApplicationContext());
        }

        // The label carries the new state, e.g. "battery_switch-true".
        Analytics.logEvent(this, "battery_window", "battery_switch-" + isChecked);

    }
}
