/*
 * Fetches the feature list with an HTTP GET and unwraps its JSON envelope. fetchFeatureList picks
 * the URL, and extractData adds the install_age parameter from commonQueryParams. It then sends
 * the request through executeGet, using the OkHttpClient from the FeatureConfig settings, checks
 * errorCode and returns only the data object as a string. A non-2xx status, an empty body,
 * unparsable JSON or a missing data object all give null. Network errors and non-zero error codes
 * are thrown instead.
 */
package com.ixvonix.lib;

import android.text.TextUtils;
import android.util.Log;

import com.kikatech.featureconfig.FeatureConfigFetchException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class FeatureConfigRequest {

    private static final String TAG = "FC.Request";

    private static final String PROD_BASE_URL = "https://api.feature.example";
    private static final String DEV_BASE_URL = "https://api-dev.feature.example";
    private static final String FEATURE_LIST_PATH = "/v1/utils/feature_list";

    /**
     * When non-empty, this is used as the whole request URL; unlike the defaults,
     * FEATURE_LIST_PATH is not appended to it.
     */
    static String customBaseUrl = null;

    static String extractData(String url) throws FeatureConfigFetchException, IOException {
        String result = executeGet(url, commonQueryParams());
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            return null;
        }
        // A missing errorCode defaults to -1, so a body without one throws rather than counting as
        // success.
        int errorCode = json.optInt("errorCode", -1);
        if (errorCode != 0) {
            throw new FeatureConfigFetchException(errorCode, json.optString("errorMsg", "unknown"));
        }
        JSONObject dataObj = json.optJSONObject("data");
        // Returns the data object re-serialized: a body of {"errorCode":0,"data":{"a":1}} yields
        // {"a":1}.
        return dataObj == null ? null : dataObj.toString();
    }

    public static String fetchFeatureList() throws FeatureConfigFetchException, IOException {
        String baseUrl = customBaseUrl;
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = FeatureConfig.getInstance().getConfigSettings().isDevMode()
                    ? DEV_BASE_URL + FEATURE_LIST_PATH
                    : PROD_BASE_URL + FEATURE_LIST_PATH;
        }
        return extractData(baseUrl);
    }

    public static String executeGet(String url, Map<String, String> queryMap) throws IOException {

        OkHttpClient client = FeatureConfig.getInstance().getConfigSettings().getHttpClient();

        // http request
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : queryMap.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        HttpUrl requestUrl = urlBuilder.build();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Request.get request url is " + requestUrl);
        }

        Request req = new Request.Builder().get().url(urlBuilder.build()).build();
        Call call = client.newCall(req);
        Response resp = null;
        try {
            resp = call.execute();
        } catch (IOException e) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, "execute request failed", e);
            }
            throw e;
        }
        // Any status outside 200–299, such as 304 or 404, returns null after closing the response,
        // without reading the body.
        if (null == resp || resp.code() < 200 || resp.code() >= 300) {
            if (resp != null) {
                resp.close();
            }
            return null;
        }

        // string() reads the whole body and closes it, so this path needs no explicit close.
        String result = resp.body().string();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Request.get result is\n\t" + result);
        }
        return result;
    }

    static Map<String, String> commonQueryParams() {
        Map<String, String> params = new HashMap<>();
        params.put("install_age", String.valueOf(FeatureConfig.getInstance().getConfigSettings().getInstallAge()));
        return params;
    }
}
