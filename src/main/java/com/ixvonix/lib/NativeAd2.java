/*
 * Wraps the server's JSON for one native ad. Each getter reads one field by name. recordImpression
 * and recordClick send a fire-and-forget GET to each URL listed under their key.
 */
package com.ixvonix.lib;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A native ad from the ad server, with the URLs to ping on its impression and click.
 */
public class NativeAd2 extends AdResponse {
    private final JSONObject json;

    NativeAd2(JSONObject json) {
        super("native");
        this.json = json;
    }

    public String getIconUrl() {
        // optString returns an empty string, not null, when the field is absent, as every getter
        // here does.
        return json.optString("icon_url");
    }

    public String getImageUrl() {
        return json.optString("image_url");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getActionText() {
        return json.optString("action_text");
    }

    public String getBadgeText() {
        return json.optString("badge_text");
    }

    public String getClickUrl() {
        return json.optString("click_url");
    }

    public void recordImpression() {
        ping("impression_urls");
    }

    public void recordClick() {
        ping("click_urls");
    }

    private void ping(String key) {
        JSONArray urls = json.optJSONArray(key);
        // A missing or non-array key makes urls null, and the loop then pings nothing. Each URL is
        // fetched with no callback, so failures are dropped.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            HtmlFetcher.getInstance().fetch(urls.optString(i), null);
        }
    }
}
