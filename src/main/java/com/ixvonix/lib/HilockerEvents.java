/*
 * Holds the event name strings for the promotion's item click, open, detail click and download
 * actions; nothing here sends them.
 */
package com.ixvonix.lib;

public class HilockerEvents {
    public static final String ITEM_CLICK_EVENT = "promotion_hilocker_item_click";
    public static final String OPEN_EVENT = "promotion_hilocker_open";
    public static final String DETAIL_CLICK_EVENT = "promotion_hilocker_detail_click";
    public static final String DOWNLOAD_EVENT = "promotion_hilocker_download";
}
