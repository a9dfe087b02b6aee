package com.bralerix.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v7.app.AppCompatActivity;

import com.bralerix.plugin.themestore.ThemeStoreSplash;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.SettingsUtils;

/**
 * The app's main screen, opened by the splash with its launch extras.
 */
public class ThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        createStoreShortcut();
    }

    /**
     * Asks the launcher once for the theme store's shortcut, which opens ThemeStoreSplash.
     */
    private void createStoreShortcut() {
        if (SettingsUtils.getBoolean(this, "THEME_STORE_SHORTCUT_CREATED", false)) {
            return;
        }
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, "theme_store")
                .setShortLabel(getString(R.string.theme_store_tab_theme))
                .setIcon(IconCompat.createWithResource(this, R.drawable.ic_theme))
                .setIntent(new Intent(this, ThemeStoreSplash.class).setAction(Intent.ACTION_MAIN))
                .build();
        if (ShortcutManagerCompat.requestPinShortcut(this, shortcut, null)) {
            SettingsUtils.putBoolean(this, "THEME_STORE_SHORTCUT_CREATED", true);
        }
    }
}
