package com.ixvonix.lib;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide dispatcher. Listeners are held weakly, so a listener no one else references stops
 * receiving events once collected.
 */
public class OptimizeEventDispatcher {
    /**
     * Guards the listener list. getInstance synchronizes on the class instead, a different
     * monitor.
     */
    private final static Object LOCK = new Object();

    /** Event Dispatcher instance */
    private static OptimizeEventDispatcher instance;

    /** List of optimize listeners */
    private final List<WeakReference<OptimizeListener>> listeners = new ArrayList<>();

    public interface OptimizeListener {
        void onOptimizeEvent(@NonNull OptimizeEvent event);
    }

     /** Event that needs to be dispatched */
     public enum OptimizeEvent {
         /** Activity optimize is shown(onActivityShow() is called) */
         OPTIMIZE_ACTIVITY_SHOW,
         /** Activity optimize is hidden(onActivityHide() is called) */
         OPTIMIZE_ACTIVITY_HIDE,
         /** Ad optimize is shown(onAdShow() is called) */
         OPTIMIZE_AD_SHOW,
         /** Ad optimize is hidden(onAdHide() is called) */
         OPTIMIZE_AD_HIDE,
         /** None */
         NONE
     }

    /**
     * Adds a listener once; a listener equal to a registered one is ignored. Cleared references
     * are dropped first.
     */
    public void addListener(OptimizeListener listener) {
        cleanupListeners();

        synchronized (LOCK) {
            boolean found = false;
            for (WeakReference<OptimizeListener> ref : listeners) {
                if (ref == null || ref.get() == null) {
                    continue;
                }
                if (ref.get().equals(listener)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                listeners.add(new WeakReference<>(listener));
            }
        }
    }

    /**
     * Removes entries whose referent was garbage-collected. Null entries are skipped, not removed.
     */
    private void cleanupListeners() {
        synchronized (LOCK) {
            List<WeakReference<OptimizeListener>> toRemove = new ArrayList<>();
            for (WeakReference<OptimizeListener> ref : listeners) {
                if (ref == null) {
                    continue;
                }

                if (ref.get() == null) {
                    toRemove.add(ref);
                }
            }

            if (toRemove.size() > 0) {
                listeners.removeAll(toRemove);
            }
        }
    }

    /**
     * Removes every registered entry equal to the listener. An unregistered listener is a no-op.
     */
    public void removeListener(OptimizeListener listener) {
        cleanupListeners();
        synchronized (LOCK) {
            List<WeakReference<OptimizeListener>> toRemove = new ArrayList<>();
            for (WeakReference<OptimizeListener> ref : listeners) {
                if (ref == null || ref.get() == null) {
                    continue;
                }
                if (ref.get().equals(listener)) {
                    toRemove.add(ref);
                }
            }

            if (toRemove.size() > 0) {
                listeners.removeAll(toRemove);
            }
        }
    }

    public static synchronized OptimizeEventDispatcher getInstance() {
        if (instance == null) {
            instance = new OptimizeEventDispatcher();
        }

        return instance;
    }

    /**
     * Dispatches an {@link OptimizeEvent#OPTIMIZE_ACTIVITY_SHOW}
     */
    public final void onActivityShow() {
        dispatchEvent(OptimizeEvent.OPTIMIZE_ACTIVITY_SHOW);
    }

    /**
     * Dispatches an {@link OptimizeEvent#OPTIMIZE_ACTIVITY_HIDE}
     */
    public final void onActivityHide() {
        dispatchEvent(OptimizeEvent.OPTIMIZE_ACTIVITY_HIDE);
    }

    /**
     * Dispatches an {@link OptimizeEvent#OPTIMIZE_AD_SHOW}
     */
    public final void onAdShow() {
        dispatchEvent(OptimizeEvent.OPTIMIZE_AD_SHOW);
    }

    /**
     * Dispatches an {@link OptimizeEvent#OPTIMIZE_AD_HIDE}
     */
    public final void onAdHide() {
        dispatchEvent(OptimizeEvent.OPTIMIZE_AD_HIDE);
    }

    /**
     * Iterates over registered listeners and dispatches given event
     *
     * @param event Event to dispatch
     */
    private void dispatchEvent(@NonNull OptimizeEvent event) {
        // Callbacks run on the calling thread while LOCK is held. The loop runs over a copy, so a
        // listener added or removed inside a callback counts from the next event on.
        synchronized (LOCK) {
            for (WeakReference<OptimizeListener> ref : new ArrayList<>(listeners)) {
                OptimizeListener listener = ref == null ? null : ref.get();
                if (listener == null) {
                    continue;
                }
                listener.onOptimizeEvent(event);
            }
        }
    }

}
