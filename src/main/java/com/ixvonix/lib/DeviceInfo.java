/*
 * One shared instance answers each ad-request field by reading settings, resources, Build
 * constants or system services again on every call. Only the advertising id is kept: it is
 * generated once and stored in settings. When a service or value is missing, the getters return an
 * empty string, NETWORK_NONE or a resource default instead of failing.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ikeyboard.emoji.samsungemoji.R;

import java.util.UUID;

/**
 * App and device facts for ad requests. The app key and secret are the settings KEY_APP_KEY and
 * KEY_APP_SECRET (else R.string.ad_app_key and R.string.ad_app_secret); the advertising id is
 * a random one the app keeps under KEY_ADVERTISING_ID.
 */
public class DeviceInfo {
    public static final String KEY_APP_KEY = "key_ad_app_key";
    public static final String KEY_APP_SECRET = "key_ad_app_secret";
    public static final String KEY_ADVERTISING_ID = "key_advertising_id";

    /**
     * Device types and network types as the ad server numbers them.
     */
    public static final int DEVICE_PHONE = 1;
    public static final int DEVICE_TABLET = 2;
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_CELLULAR = 2;

    /**
     * Created eagerly and holds no fields, so every caller shares the same stateless object.
     */
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getAppKey(Context context) {
        return setting(context, KEY_APP_KEY, R.string.ad_app_key);
    }

    public String getAppSecret(Context context) {
        return setting(context, KEY_APP_SECRET, R.string.ad_app_secret);
    }

    public String getAdvertisingId(Context context) {
        String id = SettingsUtils.getString(context, KEY_ADVERTISING_ID);
        // A null or empty stored id triggers a new random UUID.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // Stored so that later calls, and later runs of the app, return the same id.
            SettingsUtils.putString(context, KEY_ADVERTISING_ID, id);
        }
        return id;
    }

    public String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // The label shown for the app, converted from CharSequence to String.
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    public String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string, not null, when the package info can't be read.
            return "";
        }
    }

    public String getAppBundle(Context context) {
        return context.getPackageName();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getMake() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public Integer getDeviceType(Context context) {
        // The mask keeps only the screen-size bits of screenLayout.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // SIZE_LARGE and SIZE_XLARGE report as a tablet (2); small, normal and undefined sizes
        // report as a phone (1).
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DEVICE_TABLET : DEVICE_PHONE;
    }

    public String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public String getMccMnc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code is the MCC followed by the MNC in one string, for example "310260".
        return tm == null ? "" : tm.getNetworkOperator();
    }

    /**
     * Apps can't read the hardware address since Android 6, which answers this constant.
     */
    public String getMac(Context context) {
        return "02:00:00:00:00:00";
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public Integer getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not connected also reports NETWORK_NONE.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, counts as NETWORK_CELLULAR.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_CELLULAR;
    }

    public Integer getDisplayWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public Integer getDisplayHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    public String getLanguage(Context context) {
        return AppInfo.getLanguage(context);
    }

    private static String setting(Context context, String key, int defaultRes) {
        String value = SettingsUtils.getString(context, key);
        // A null or empty setting falls back to the resource string, so a stored value overrides
        // the built-in one.
        return TextUtils.isEmpty(value) ? context.getString(defaultRes) : value;
    }
}
