/*
 * Stand-in for the SmartCross cross-promotion SDK (another company's, not served here): opening a
 * message's ad only logs it.
 */
package com.smartcross.app;

import android.content.Context;
import android.util.Log;

import com.smartcross.app.model.PushMsgContentSmartCrossList;

public class SmartCross {

    public static void openAd(Context context, PushMsgContentSmartCrossList msg, String scenario) {
        Log.i("SmartCross", "openAd " + msg.getSmart_cross_id() + " " + scenario);
    }
}
