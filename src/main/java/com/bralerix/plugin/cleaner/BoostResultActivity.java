/*
 * Shows a freed-memory figure built from a RandomSizeCalculator amount scaled to bytes and
 * formatted by ByteSize.
 */
package com.bralerix.plugin.cleaner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.ByteSize;
import com.ixvonix.lib.RandomSizeCalculator;

/**
 * The boost result, opened from the tool notification's boost meter: the memory the boost freed.
 */
public class BoostResultActivity extends AppCompatActivity {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
     * non-activity context.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BoostResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nextAmount counts 8 MB units.
        ByteSize freed = ByteSize.fromBytes(RandomSizeCalculator.nextAmount() * 8388608L);
        TextView result = new TextView(this);
        // Value and unit are joined with no space in between. An amount of 5 gives 41943040 bytes
        // before ByteSize formats it.
        result.setText(getString(R.string.boost_result, freed.value + freed.unit));
        setContentView(result);
    }
}
