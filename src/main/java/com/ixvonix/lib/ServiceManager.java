/*
 * Creates and caches Service2 instances, each on the main looper or on one dedicated work thread,
 * as its ThreadMode says. preload posts a message whose handler calls getOrCreate; getService
 * cancels any pending preload for the same info and creates the service on the caller's thread.
 * getOrCreate stores the instance and schedules a release ten seconds later, after which the next
 * request builds a new instance. Keys compare by ServiceInfo identity, so callers must reuse the
 * same object.
 */
package com.ixvonix.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the services described by a ServiceInfo on the main thread or on a work thread,
 * either preloaded or fetched synchronously, and releases each one a while after its creation.
 *
 * @see {@link Service2}
 */
public class ServiceManager {
    private static final String TAG = "ServiceManager";
    @SuppressLint("StaticFieldLeak")
    private static volatile ServiceManager instance = null;
    private Context context;

    /**
     * Preload ids occupy 2000..2999 and the release message uses 3000, outside that range, so
     * handleMessage can tell them apart by what alone.
     */
    private static final int RELEASE_DELAY_MS = 10 * 1000;
    private static final int MSG_BASE = 2000;
    private static final int MSG_BASE_MAX = 2999;
    private static final int MSG_RELEASE = 3000;

    private Map<ServiceInfo, Service2> serviceMap = new ConcurrentHashMap<>();
    private Map<ServiceInfo, Integer> messageIdMap = new ConcurrentHashMap<>();
    /**
     * Next id that getMessageWhat hands out; it only changes under the messageIdMap lock.
     */
    private int nextMessageId = 0;
    private ServiceHandler workHandler;
    private ServiceHandler mainHandler;

    private ServiceManager(Context context) {
        // Keeps the application context so the static singleton does not hold on to a
        // shorter-lived context passed in.
        this.context = context.getApplicationContext();
        // init all handlers.
        HandlerThread workThread = new HandlerThread("work_thread");
        workThread.start();
        workHandler = new ServiceHandler(workThread.getLooper());
        mainHandler = new ServiceHandler(Looper.getMainLooper());
    }
    /**
     * Double-checked on the volatile field; only the first call's context is used.
     */
    public static ServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager(context);
                }
            }
        }
        return instance;
    }

    public void preload(ServiceInfo serviceInfo) {
        if (serviceInfo.getThreadMode() == Service2.ThreadMode.MAIN_THREAD) {
            mainHandler.sendMessage(createMessage(serviceInfo, MSG_BASE));
        } else {
            workHandler.sendMessage(createMessage(serviceInfo, MSG_BASE));
        }
    }

    public static <T extends Service2> T getService(Context context, ServiceInfo serviceInfo) {
        return getInstance(context).obtainService(serviceInfo);
    }

    // synchronously fetch service from service manager
    @SuppressWarnings("unchecked")
    private <T extends Service2> T obtainService(ServiceInfo serviceInfo) {
        // The fast path without the lock returns an instance created earlier, by preload or by a
        // previous call.
        Service2 service = serviceMap.get(serviceInfo);
        if (service == null) {
            if (serviceInfo.getThreadMode() == Service2.ThreadMode.MAIN_THREAD) {
                // Cancels a queued preload, matching both what and the info object, so the handler
                // does not repeat the work after this synchronous create.
                mainHandler.removeMessages(getMessageWhat(serviceInfo, MSG_BASE), serviceInfo);
            } else {
                workHandler.removeMessages(getMessageWhat(serviceInfo, MSG_BASE), serviceInfo);
            }
            service = getOrCreate(serviceInfo);
        }
        return (T) service;
    }

    /**
     * Synchronized so a preload on a handler thread and a direct call cannot both instantiate the
     * same info; the second caller gets the stored instance.
     */
    private synchronized Service2 getOrCreate(ServiceInfo serviceInfo) {
        Service2 service;
        if (serviceMap.get(serviceInfo) == null) {
            service = instantiate(serviceInfo);
            serviceMap.put(serviceInfo, service);

            // The release timer starts at creation, not at last use: ten seconds later the
            // instance is dropped whether or not callers still hold it.
            Message msg = new Message();
            msg.what = MSG_RELEASE;
            msg.obj = service;
            if (serviceInfo.getThreadMode() == Service2.ThreadMode.MAIN_THREAD) {
                mainHandler.sendMessageDelayed(msg, RELEASE_DELAY_MS);
            } else {
                workHandler.sendMessageDelayed(msg, RELEASE_DELAY_MS);
            }
        } else {
            service = serviceMap.get(serviceInfo);
        }
        return service;
    }

    private Service2 instantiate(ServiceInfo serviceInfo) {
        Service2 inst = serviceInfo.createService();
        // init gets the application context and the info's extras before the instance is stored in
        // serviceMap.
        inst.init(context, serviceInfo.extras);
        return inst;
    }

    private Message createMessage(ServiceInfo serviceInfo, int base) {
        Message message = new Message();
        message.what = getMessageWhat(serviceInfo, base);
        message.obj = serviceInfo;
        return message;
    }

    /**
     * Assigns each ServiceInfo an id once, in order of first use. The first info gives 0 + 2000 =
     * 2000, the next gives 2001; after 2999 the ids start again at 2000.
     */
    private int getMessageWhat(ServiceInfo serviceInfo, int base) {
        if (!messageIdMap.containsKey(serviceInfo)) {
            // Rechecked under the lock so two threads cannot give one info different ids. Once the
            // ids repeat, removeMessages still matches the info object as well, so a shared what
            // does not cancel another info's preload.
            synchronized (messageIdMap) {
                if (!messageIdMap.containsKey(serviceInfo)) {
                    messageIdMap.put(serviceInfo, nextMessageId++ % (MSG_BASE_MAX - MSG_BASE + 1));
                }
            }
        }
        return messageIdMap.get(serviceInfo) + base;
    }

    class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg){
            // Preload messages carry the ServiceInfo; getOrCreate only hands back the stored
            // instance if getService already created it.
            if (msg.what >= MSG_BASE && msg.what <= MSG_BASE_MAX) {
                ServiceInfo info = (ServiceInfo) msg.obj;
                getOrCreate(info);
            } else if (msg.what == MSG_RELEASE) {
                Service2 service = (Service2) msg.obj;
                // Forgotten first, so the next getService creates a fresh instance.
                serviceMap.values().remove(service);
                service.release();
            }
        }
    }
}
