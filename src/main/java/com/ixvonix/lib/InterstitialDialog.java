package com.ixvonix.lib;

import android.content.Context;
import android.app.Dialog;

/**
 * The dialog that shows an interstitial MRAID ad.
 */
public class InterstitialDialog extends Dialog {
    public InterstitialDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}
