package com.bralerix.plugin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ikeyboard.emoji.samsungemoji.R;

/**
 * The app's main screen, opened by the splash with its launch extras.
 */
public class ThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
    }
}
