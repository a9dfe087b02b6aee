/*
 * Contract for setting an app icon badge count on the launchers returned by getPackageNames.
 */
package com.ixvonix.lib;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface BadgeSender {

    /**
     * 适配的包名列表
     */
    List<String> getPackageNames();

    void setBadgeCount(Context context, ComponentName componentName, int count) throws Exception;
}
