package com.ixvonix.lib;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.plugin.manager.App;
import com.ikeyboard.emoji.samsungemoji.R;

/**
 * The ad server's request URL and test mode, from the settings KEY_AD_URL (else
 * R.string.ad_server_url) and KEY_AD_TEST_MODE.
 */
public class AdConfigProvider {
    public static final String KEY_AD_URL = "key_ad_server_url";
    public static final String KEY_AD_TEST_MODE = "key_ad_test_mode";

    private static final AdConfigProvider instance = new AdConfigProvider();

    public static AdConfigProvider getInstance() {
        return instance;
    }

    /**
     * The URL ad requests are posted to.
     */
    public String getConfig() {
        Context context = App.getAppContext();
        String url = SettingsUtils.getString(context, KEY_AD_URL);
        return TextUtils.isEmpty(url) ? context.getString(R.string.ad_server_url) : url;
    }

    public boolean isTestMode() {
        return SettingsUtils.getBoolean(App.getAppContext(), KEY_AD_TEST_MODE, false);
    }
}
