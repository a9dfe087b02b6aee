/*
 * Builds Retrofit interfaces for the locker recommend and hilocker endpoints, and provides
 * ApiCallback to sort their answers. Each getter builds a fresh Retrofit against the base URL read
 * at that moment, so a changed setting takes effect on the next call. Callers enqueue the returned
 * calls with an ApiCallback subclass, which must implement onSuccess. The other handlers default
 * to logging under TAG.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.plugin.request.model.HiLockerData;
import com.bralerix.plugin.request.model.HiLockerInfo;
import com.bralerix.plugin.request.model.RecommendList;
import com.bralerix.plugin.request.model.ResultData;
import com.google.gson.Gson;
import com.ikeyboard.emoji.samsungemoji.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app's server APIs over Retrofit. The server's base URL is the KEY_API_BASE_URL setting, or
 * R.string.api_base_url when that is unset.
 */
public class KeyboardApiManager {
    private static final String TAG = "KeyboardApi";
    /**
     * The settings key that overrides the base URL.
     */
    public static final String KEY_API_BASE_URL = "key_api_base_url";

    private static KeyboardApiManager instance;

    /**
     * Lazily creates one shared instance; synchronized so two threads cannot both create it.
     */
    public static synchronized KeyboardApiManager getInstance() {
        if (instance == null) {
            instance = new KeyboardApiManager();
        }
        return instance;
    }

    public interface LockerAppListApi {
        @GET("v1/locker/recommend")
        Call<ResultData<RecommendList>> fetchRecommend(@Query("app_key") String appKey);
    }

    public interface HiLockerApi {
        @GET("v1/locker/hilocker")
        Call<HiLockerData<HiLockerInfo>> fetchHiLocker();
    }

    public LockerAppListApi getLockerAppListApi(Context context) {
        return retrofit(context).create(LockerAppListApi.class);
    }

    public HiLockerApi getHiLocker(Context context) {
        return retrofit(context).create(HiLockerApi.class);
    }

    /**
     * Retrofit needs a base URL that ends in '/'. The endpoint paths "v1/…" are resolved relative
     * to it.
     */
    private static Retrofit retrofit(Context context) {
        String baseUrl = SettingsUtils.getString(context, KEY_API_BASE_URL);
        return new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(baseUrl) ? context.getString(R.string.api_base_url) : baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The body of a 4xx answer.
     */
    public static class ErrorResponse {
        /**
         * Filled by Gson from the JSON error body's "code" and "message" fields.
         */
        public int code;
        public String message;
    }

    /**
     * Sorts each answer: 2xx to onSuccess, 4xx to onError, 5xx to onServerError, and a failed
     * exchange to onNetworkError.
     */
    public abstract static class ApiCallback<T> implements Callback<T> {

        public abstract void onSuccess(Response<T> response, T body);

        public void onError(Response<T> response, ErrorResponse errorResponse, String message) {
            Log.w(TAG, "error " + response.code() + ": " + message);
        }

        public void onServerError(Response<T> response, String message) {
            Log.w(TAG, "server error " + response.code() + ": " + message);
        }

        public void onNetworkError(IOException e) {
            Log.w(TAG, "network error", e);
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // isSuccessful covers codes 200 to 299.
            if (response.isSuccessful()) {
                onSuccess(response, response.body());
            } else if (response.code() >= 500) {
                onServerError(response, response.message());
            } else {
                ErrorResponse error = null;
                try {
                    // If the body cannot be read or parsed, error stays null and onError still
                    // runs, with a null ErrorResponse.
                    error = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
                } catch (Exception e) {
                    Log.w(TAG, "unreadable error body", e);
                }
                onError(response, error, response.message());
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Throwables that are not IOExceptions are wrapped, so onNetworkError always receives
            // an IOException.
            onNetworkError(t instanceof IOException ? (IOException) t : new IOException(t));
        }
    }
}
