package com.ixvonix.lib;

import android.content.Context;

/**
 * Implementations return the key to use for the given application context.
 */
public interface ConfigKeyProvider {

    /**
     * @param context The context of application.
     * @return The Key.
     */
    String provideKey(Context context);

}
