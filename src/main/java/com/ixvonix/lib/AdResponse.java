package com.ixvonix.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad-server answer, typed by its "type": a VastAdResponse for "video", a NativeAd2 for
 * "native", an AdProperties for "banner".
 */
public class AdResponse {
    private final String type;

    protected AdResponse(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    static AdResponse fromJson(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        String type = json.getString("type");
        switch (type) {
            case "video":
                return new VastAdResponse(json.getString("vast_xml"));
            case "native":
                return new NativeAd2(json);
            case "banner":
                return new AdProperties(json.getString("markup"));
            default:
                return new AdResponse(type);
        }
    }
}
