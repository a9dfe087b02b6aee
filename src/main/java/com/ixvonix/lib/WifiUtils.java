/*
 * Reads and sets the Wi-Fi enabled state through the WifiManager obtained from the application
 * context.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;

public class WifiUtils {


    public static boolean isWifiEnabled(@NonNull Context context) {
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static void setWifiEnabled(@NonNull Context context, boolean enabled) {
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Needs the CHANGE_WIFI_STATE permission; the boolean result of the request is dropped, so
        // callers get no success signal.
        wifiManager.setWifiEnabled(enabled);
    }

}
