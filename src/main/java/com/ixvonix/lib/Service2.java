package com.ixvonix.lib;

import android.content.Context;
import android.os.Bundle;

/**
 * Wrapper used by ServiceManager for util manager.
 */

public interface Service2 {
    void init(Context context, Bundle bundle);
    void release();

    /**
     * Picks the handler thread on which ServiceManager creates and releases the service.
     */
    enum ThreadMode {
        MAIN_THREAD,
        WORK_THREAD
    }
}
