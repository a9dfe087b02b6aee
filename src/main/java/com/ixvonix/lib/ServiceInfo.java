/*
 * Describes a service to create: its class, the thread it lives on and the extras passed to its
 * init; with no equals override, a map keyed on it matches only the same instance.
 */
package com.ixvonix.lib;

import android.os.Bundle;

/**
 * Wrapper for managed service.
 * @see {@link ServiceManager}
 */

public class ServiceInfo {
    Bundle extras = new Bundle();
    Class serviceClass;
    private Service2.ThreadMode threadMode;

    public ServiceInfo(Class serviceClass, Service2.ThreadMode threadMode) {
        this.serviceClass = serviceClass;
        this.threadMode = threadMode;
    }

    public ServiceInfo(Class serviceClass, Service2.ThreadMode threadMode, Bundle extras) {
        this.serviceClass = serviceClass;
        this.threadMode = threadMode;
        this.extras = extras == null ? new Bundle() : extras;
    }

    /**
     * Needs a public no-argument constructor; any instantiation error is swallowed and null is
     * returned.
     */
    public <T extends Service2> T createService(){
        T serv = null;
        try {
            serv = (T) serviceClass.newInstance();
        } catch (Exception e) {
        }
        return serv;
    }

    public Service2.ThreadMode getThreadMode() {
        return threadMode;
    }
}
