/*
 * Reads the battery level from the sticky battery broadcast and shows it as a percentage in a
 * single TextView. newIntent adds NEW_TASK so callers outside an activity can start it.
 */
package com.bralerix.plugin.cleaner;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ikeyboard.emoji.samsungemoji.R;

/**
 * The battery result, opened from the tool notification's battery button: the battery level.
 */
public class BatteryResultActivity extends AppCompatActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BatteryResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null receiver makes registerReceiver return the current sticky ACTION_BATTERY_CHANGED
        // intent without registering anything.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // If no battery intent comes back, the 0 and 100 defaults make the result 0%.
        int level = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery == null ? 100 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        TextView result = new TextView(this);
        // Float math, then truncation. For example, level 2 and scale 3 give 66.67, shown as 66;
        // level 45 and scale 100 give 45.
        result.setText(getString(R.string.notification_bar_battery, (int) (100f * level / scale)));
        setContentView(result);
    }
}
