/*
 * Turns Wi-Fi and mobile data on or off in response to start intents whose action is the name of a
 * ToolAction constant. onStartCommand matches the action, performs the toggle, then passes the new
 * flag to the ToolManager singleton. Wi-Fi goes through WifiUtils with the application context,
 * while mobile data is set by reflection on an object held inside the connectivity manager.
 */
package com.bralerix.plugin.tools;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.ixvonix.lib.ToolManager;
import com.ixvonix.lib.WifiUtils;
import com.bralerix.plugin.manager.App;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToolService extends Service {

    public ToolService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, or an action that matches no ToolAction name, leaves everything
        // unchanged; equals is called on the constant name, so a null action is handled too.
        if(intent != null) {
            if(ToolAction.MOBILE_DATA_OFF.name().equals(intent.getAction())) {
                setMobileData(false);
                // The ToolManager flag is set after the toggle whether or not the toggle took
                // effect, since setMobileData reports no outcome.
                ToolManager.getInstance().setMobileDataEnabled(false);
            } else if(ToolAction.MOBILE_DATA_ON.name().equals(intent.getAction())) {
                setMobileData(true);
                ToolManager.getInstance().setMobileDataEnabled(true);
            } else if(ToolAction.WIFI_OFF.name().equals(intent.getAction())) {
                turnWifiOff();
                ToolManager.getInstance().setWifiEnabled(false);
            } else if(ToolAction.WIFI_ON.name().equals(intent.getAction())) {
                turnWifiOn();
                ToolManager.getInstance().setWifiEnabled(true);
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void turnWifiOff(){
        WifiUtils.setWifiEnabled(App.getAppContext(), false);
    }

    private void turnWifiOn(){
        WifiUtils.setWifiEnabled(App.getAppContext(), true);
    }

    /**
     * Reads the private mService field of ConnectivityManager, then finds and invokes a declared
     * setMobileDataEnabled(boolean) on that object's class. Any exception from the lookup or the
     * call is caught here, so callers get no signal of failure.
     */
    private void setMobileData(boolean enabled) {
        try {
            ConnectivityManager connectivityManager;
            connectivityManager  = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // the hidden setter lives on the connectivity service behind the manager
            Field serviceField = Class.forName(connectivityManager.getClass().getName()).getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object service = serviceField.get(connectivityManager);
            // getDeclaredMethod searches only the runtime class itself, not its superclasses.
            Method setMobileDataEnabledMethod = Class.forName(service.getClass().getName())
                    .getDeclaredMethod("setMobileDataEnabled", boolean.class);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(service, enabled);
        } catch (Exception e) {
        }
    }

    /**
     * Constant names double as the intent action strings matched in onStartCommand.
     */
    public enum ToolAction {
        WIFI_ON,
        WIFI_OFF,
        MOBILE_DATA_ON,
        MOBILE_DATA_OFF

    }
}
