/*
 * Collects app, device, network, location and user details into one ad request and serializes them
 * as a signed JSON string. onBuild fills the device fields from the DeviceInfo singleton and other
 * helpers and stamps the current time. onYob, onMale and onFemale return the same object so
 * optional user fields can be chained. toJson then writes the fields, adds a test flag when the
 * config is in test mode, and appends a signature computed over this object with the app secret.
 */
package kk.octopusx;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.ixvonix.lib.AdConfigProvider;
import com.ixvonix.lib.AdUtils;
import com.ixvonix.lib.DeviceInfo;
import com.ixvonix.lib.HtmlFetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class OXRequest {
    private String ifa;
    private String mac;
    private String device_id;
    private String app_key;
    /**
     * These defaults hold only until onBuild, which overwrites app_name, app_ver and osv; os, rt
     * and ver keep their literal values.
     */
    private String app_name = "ox_app";
    private String app_ver = "1.0.3";
    private String app_bundle;

    private String osv = "";
    private String os = "Android";
    private String ua;

    private String make;
    private String model;

    /**
     * Boxed so null can mean unknown; toJson writes the coordinates only when both are non-null.
     */
    private Double geo_lon;
    private Double geo_lat;
    /**
     * toJson unboxes device_type, network, dw and dh without a null check, so each must be set
     * before serializing.
     */
    private Integer device_type;

    private Integer dw;
    private Integer dh;

    private String carrier;
    private String mccmnc;
    private Integer network;

    private String lang;

    private String at;
    private String auid;
    private String rt = "sdk";
    private String ver = "1.0.3";

    private Integer user_yob;
    private String user_gender;
    private Long ts;

    public static OXRequest onBuild(Context context, String atKey, String auid) {

        OXRequest oxRequest = new OXRequest();

        DeviceInfo oxDevice = DeviceInfo.getInstance();

        oxRequest.app_key = oxDevice.getAppKey(context);
        oxRequest.app_name =  oxDevice.getAppName(context);
        oxRequest.app_ver = oxDevice.getAppVersion(context);

        oxRequest.app_bundle =  oxDevice.getAppBundle(context);

        oxRequest.osv = oxDevice.getOsVersion();
        oxRequest.ifa = oxDevice.getAdvertisingId(context);
        oxRequest.ua = HtmlFetcher.getInstance().getUserAgent();

        // Location may be null; then both coordinates stay null and are left out of the JSON.
        Location location = AdUtils.getLocation(context);
        if (location != null) {
            oxRequest.geo_lon = location.getLongitude();
            oxRequest.geo_lat = location.getLatitude();
        }
        oxRequest.device_type = oxDevice.getDeviceType(context);
        oxRequest.make = oxDevice.getMake();
        oxRequest.model = oxDevice.getModel();
        oxRequest.carrier = oxDevice.getCarrier(context);
        oxRequest.mccmnc = oxDevice.getMccMnc(context);
        oxRequest.mac = oxDevice.getMac(context);
        oxRequest.device_id = oxDevice.getDeviceId(context);
        oxRequest.network = oxDevice.getNetworkType(context);
        oxRequest.dw = oxDevice.getDisplayWidth(context);
        oxRequest.dh = oxDevice.getDisplayHeight(context);
        oxRequest.lang = oxDevice.getLanguage(context);

        oxRequest.at = atKey;
        oxRequest.auid = auid;
        // Epoch milliseconds at build time, not at serialization time.
        oxRequest.ts = System.currentTimeMillis();
        return oxRequest;
    }

    public OXRequest onYob(int yob) {
        this.user_yob = yob;
        return this;
    }

    /**
     * Gender and year of birth are optional; calling onMale then onFemale keeps the last value,
     * "F".
     */
    public OXRequest onMale() {
        this.user_gender = "M";
        return this;
    }

    public OXRequest onFemale() {
        this.user_gender = "F";
        return this;
    }

    public String toJson(Context context) {
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("app_key", app_key);
            jsonObject.put("app_name", app_name);
            jsonObject.put("app_ver", app_ver);
            jsonObject.put("app_bundle", app_bundle);

            // Added as the integer 1 only in test mode; otherwise the key is absent rather than 0.
            if(AdConfigProvider.getInstance().isTestMode()) {
                jsonObject.put("test", 1);
            }

            // ts is unboxed here, so toJson needs an object from onBuild; a plain new OXRequest()
            // has a null ts.
            jsonObject.put("ts", ts.longValue());

            jsonObject.put("os", os);
            jsonObject.put("osv", osv);

            jsonObject.put("ifa", ifa);
            jsonObject.put("ua", ua);

            if(geo_lon != null && geo_lat != null) {
                jsonObject.put("geo_lon", geo_lon.doubleValue());
                jsonObject.put("geo_lat", geo_lat.doubleValue());
            }

            jsonObject.put("device_type", (int)device_type);

            jsonObject.put("make", make);
            jsonObject.put("model", model);

            jsonObject.put("carrier", carrier);
            jsonObject.put("mccmnc", mccmnc);
            jsonObject.put("mac", mac);
            jsonObject.put("device_id", device_id);
            jsonObject.put("network", (int)network);

            jsonObject.put("dw", (int)dw);
            jsonObject.put("dh", (int)dh);

            jsonObject.put("lang", lang);

            jsonObject.put("rt", rt);
            jsonObject.put("ver", ver);

            jsonObject.put("at", at);
            jsonObject.put("auid", auid);

            if(user_yob != null) {
                jsonObject.put("user_yob", (int)user_yob);
            }

            // isEmpty treats null and "" alike, so an unset gender adds no key.
            if(!TextUtils.isEmpty(user_gender)) {
                jsonObject.put("user_gender", user_gender);
            }

            // The signature is computed from this object, not from the JSON built above, and is
            // added last; a JSONException anywhere before it is printed and the partly filled JSON
            // is still returned.
            String sign = AdUtils.sign(this, DeviceInfo.getInstance().getAppSecret(context));
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

}
