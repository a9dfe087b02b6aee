package com.ixvonix.lib;

import android.content.Context;

/**
 * What holds an MRAID ad view: the banner or its expand dialog.
 */
public interface ViewHost {
    Context getContext();
}
