package com.ixvonix.lib;

import android.content.Context;

import com.bralerix.plugin.manager.App;

import java.io.IOException;
import java.net.URL;

import kk.octopusx.OXRequest;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The ad player's HTTP: tracking pings, page and document GETs, and ad requests. Callbacks come
 * on OkHttp's threads.
 */
public class HtmlFetcher {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HtmlFetcher instance;

    private final Context context;
    private final String userAgent;
    private final OkHttpClient client = new OkHttpClient();

    private HtmlFetcher(Context context) {
        this.context = context;
        userAgent = UserAgentUtils.getUserAgent(context);
    }

    public static synchronized HtmlFetcher getInstance() {
        if (instance == null) {
            instance = new HtmlFetcher(App.getAppContext());
        }
        return instance;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * GETs the URL and hands the body to the callback; with no callback it is a fire-and-forget
     * ping.
     */
    public void fetch(String url, final AdLoadCallback callback) {
        enqueue(request(url).build(), callback, false);
    }

    /**
     * GETs the URL on the calling thread and returns its body.
     */
    public String fetch(URL url) throws IOException {
        Response response = client.newCall(request(url.toString()).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * Posts the ad request to the server at adUrl and hands its AdResponse to the callback.
     */
    public void loadAd(String adUrl, OXRequest request, AdLoadCallback callback) {
        enqueue(request(adUrl).post(RequestBody.create(JSON, request.toJson(context))).build(), callback, true);
    }

    private Request.Builder request(String url) {
        return new Request.Builder().url(url).header("User-Agent", getUserAgent());
    }

    private void enqueue(Request request, final AdLoadCallback callback, final boolean adResponse) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(-1, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                response.close();
                if (callback == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    callback.onFailure(response.code(), body);
                    return;
                }
                try {
                    callback.onSuccess(adResponse ? AdResponse.fromJson(body) : body);
                } catch (org.json.JSONException e) {
                    callback.onFailure(response.code(), "unreadable ad response: " + e.getMessage());
                }
            }
        });
    }
}
