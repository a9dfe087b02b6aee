/*
 * Lazily created singleton that fetches two lists through KeyboardApiManager, recommended apps and
 * locker images, and keeps them for readers such as PromoController. Each load enqueues its
 * request asynchronously and records the Call so cancelAll can stop it later. A successful,
 * non-empty response replaces the cached list as a whole. Null, empty or failed responses leave
 * the earlier contents in place. Each list is guarded by its own monitor, and the getters hand out
 * snapshot copies instead of the live lists.
 */
package com.ixvonix.lib;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.HiLockerData;
import com.bralerix.plugin.request.model.HiLockerInfo;
import com.bralerix.plugin.request.model.Recommend;
import com.bralerix.plugin.request.model.RecommendList;
import com.bralerix.plugin.request.model.ResultData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RecommendCache {

    /**
     * Sent as the only argument of fetchRecommend on every loadRecommends call.
     */
    public static final String RECOMMEND_PARAM = "YOUR_RECOMMEND_APP_KEY";

    private static RecommendCache instance;

    /**
     * Synchronized so that concurrent first callers share one instance.
     */
    public static synchronized RecommendCache getInstance() {
        if (instance == null) {
            instance = new RecommendCache();
        }
        return instance;
    }

    /**
     * Every Call started by either load is appended here, and cancelAll walks the whole list.
     */
    @NonNull
    private final List<Call> pendingCalls = new ArrayList<>();
    @NonNull
    private final List<Recommend> recommendations = new ArrayList<>();
    @NonNull
    private final List<HiLockerInfo> hiLockerInfos = new ArrayList<>();

    public void loadRecommends() {
        Call<ResultData<RecommendList>> call = KeyboardApiManager.getInstance().getLockerAppListApi(App.getAppContext()).fetchRecommend(RECOMMEND_PARAM);
        call.enqueue(new KeyboardApiManager.ApiCallback<ResultData<RecommendList>>() {
            @Override
            public void onSuccess(Response<ResultData<RecommendList>> response, ResultData<RecommendList> resultData) {
                if (resultData == null) {
                    return;
                }
                if (resultData.getData() == null || resultData.getData().getResource_list() == null) {
                    return;
                }
                // An empty list returns early, so a blank response does not wipe recommendations
                // already cached.
                if (resultData.getData().getResource_list().size() == 0) return;
                setRecommends(resultData.getData().getResource_list());
            }

            // These overrides only delegate to ApiCallback, so any failure leaves the cached list
            // untouched.
            @Override
            public void onError(Response<ResultData<RecommendList>> response, KeyboardApiManager.ErrorResponse errorResponse, String message) {
                super.onError(response, errorResponse, message);
            }

            @Override
            public void onServerError(Response<ResultData<RecommendList>> response, String message) {
                super.onServerError(response, message);
            }

            @Override
            public void onNetworkError(IOException e) {
                super.onNetworkError(e);
            }
        });
        track(call);
    }

    public void loadHiLocker() {
        Call<HiLockerData<HiLockerInfo>> call = KeyboardApiManager.getInstance().getHiLocker(App.getAppContext()).fetchHiLocker();
        // Only onSuccess is overridden; errors fall through to ApiCallback's default handling.
        call.enqueue(new KeyboardApiManager.ApiCallback<HiLockerData<HiLockerInfo>>() {
            @Override
            public void onSuccess(Response<HiLockerData<HiLockerInfo>> response, HiLockerData<HiLockerInfo> data) {
                if (data == null) {
                    return;
                }
                if (data.getImages() == null) {
                    return;
                }
                if (data.getImages().size() == 0) {
                    return;
                }
                setHiLockerInfos(data.getBase_url(), data.getImages());
            }
        });

        track(call);
    }

    private void setRecommends(@Nullable List<Recommend> recommends) {
        // Clear and refill happen under one lock, so a getter sees either the old list or the new
        // one, never a half-built mix.
        synchronized (recommendations) {
            recommendations.clear();
            if (recommends != null) {
                recommendations.addAll(recommends);
            }
        }
    }

    private void setHiLockerInfos(@Nullable String baseUrl, @Nullable List<HiLockerInfo> imageData) {
        synchronized (hiLockerInfos) {
            hiLockerInfos.clear();
            if (imageData != null) {
                for (HiLockerInfo info : imageData) {
                    if (info == null) continue;
                    // The base URL is prefixed with no separator added, so "b/" and "a.png" give
                    // "b/a.png". Each HiLockerInfo from the response is changed in place. A null
                    // or empty base leaves image_url as received.
                    if (!TextUtils.isEmpty(baseUrl)) info.setImage_url(baseUrl + info.getImage_url());
                    hiLockerInfos.add(info);
                }
            }
        }
    }

    /**
     * Returns a fresh copy, so callers may iterate or modify it without holding the lock.
     */
    public List<Recommend> getRecommends() {
        final List<Recommend> recommends = new ArrayList<>();
        synchronized (recommendations) {
            recommends.addAll(recommendations);
        }
        return recommends;
    }

    public List<HiLockerInfo> getHiLockerInfos() {
        final List<HiLockerInfo> infos = new ArrayList<>();
        synchronized (hiLockerInfos) {
            infos.addAll(hiLockerInfos);
        }
        return infos;
    }

    public void cancelAll() {
        cancelPending();
    }

    private void cancelPending() {
        if (pendingCalls.size() > 0) {
            for (Call call : pendingCalls) {
                if (call != null) {
                    cancelIfRunning(call);
                }
            }
        }
    }

    private void cancelIfRunning(@NonNull Call call) {
        // Only calls that were executed and are not yet canceled get cancel; null entries are
        // skipped by the caller.
        if (call.isExecuted() && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * Protected so that subclasses can register their own calls for cancelAll.
     */
    protected void track(Call call) {
        pendingCalls.add(call);
    }
}
