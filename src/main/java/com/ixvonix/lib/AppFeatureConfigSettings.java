/*
 * Supplies the FeatureConfig singleton with the device, app, cache and network settings it uses to
 * fetch and cache the remote feature list. setUp does the wiring in a fixed order: it chooses the
 * base URL, installs a new instance as the config's settings, loads the cached list, and then asks
 * for a fetch only when that cache has expired. Each getter reads fresh from the application
 * context or the package manager. One OkHttp client with 10-second connect and read timeouts is
 * built per instance and handed out for every request.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.ikeyboard.emoji.samsungemoji.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's side of the remote feature config. The feature list's URL is the KEY_FEATURE_URL
 * setting, or R.string.feature_config_url when that is unset.
 */
public class AppFeatureConfigSettings implements FeatureConfigSettings {
    public static final String KEY_FEATURE_URL = "key_feature_config_url";
    private static final int TIMEOUT_SECONDS = 10;

    private final Context context;
    private final OkHttpClient httpClient;

    /**
     * Private, so setUp is the only place an instance is made.
     */
    private AppFeatureConfigSettings(Context context) {
        // The application context is kept so a passed-in Activity is not held after it is gone.
        this.context = context.getApplicationContext();
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Sets the config up at start: its settings and server, the cached list, and a fetch when the
     * cache has expired.
     */
    public static void setUp(Context context) {
        String url = SettingsUtils.getString(context, KEY_FEATURE_URL);
        // A null or empty setting falls back to the resource URL.
        FeatureConfigRequest.customBaseUrl = TextUtils.isEmpty(url) ? context.getString(R.string.feature_config_url) : url;
        FeatureConfig config = FeatureConfig.getInstance();
        config.setConfigSettings(new AppFeatureConfigSettings(context));
        config.tryLoadCacheDefault();
        config.fetchIfExpired();
    }

    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getLocale() {
        return AppInfo.getLanguage(context);
    }

    @Override
    public String getAppKey() {
        return context.getPackageName();
    }

    @Override
    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // When the package info can't be read, the version code is reported as 0.
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public int getTimeoutSeconds() {
        return TIMEOUT_SECONDS;
    }

    @Override
    public int getRetryCount() {
        // Reports zero retries.
        return 0;
    }

    @Override
    public File getCacheDir() {
        return context.getCacheDir();
    }

    @Override
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public boolean isDevMode() {
        return false;
    }

    @Override
    public long getInstallAge() {
        PackageInfo info = getPackageInfo();
        // Whole days since first install, truncated: 36 hours gives 1, under 24 hours gives 0, and
        // missing package info gives 0.
        return info == null ? 0 : TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - info.firstInstallTime);
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
