/*
 * Stand-in for the SmartCross cross-promotion SDK (another company's, not served here): a push
 * message, parsed with Gson from the launch intent's "data" extra.
 */
package com.smartcross.app.model;

public class PushMsgContentSmartCrossList {
    private long smart_cross_id;
    private String title;
    private String impression_url;

    public long getSmart_cross_id() {
        return smart_cross_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImpression_url() {
        return impression_url;
    }
}
