/*
 * Handles the result of an ad request for a VideoAdManager. A video response becomes a
 * VastAdParser, which is stored in holder.loader and started at once. A failure message reaches
 * the listener on the main thread.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

final class VastLoadCallback implements AdLoadCallback {
    final Context context;
    final VideoAdManager holder;
    final VideoPlaybackListener listener;

    VastLoadCallback(VideoAdManager videoAdManager, VideoPlaybackListener vastAdListener, Context applicationContext) {
        holder = videoAdManager;
        listener = vastAdListener;
        context = applicationContext;
    }

    @Override
    public final void onSuccess(Object result) {
        AdResponse ad = (AdResponse) result;
        // Responses of any type other than "video" are ignored. The cast below requires that a
        // "video" response be a VastAdResponse.
        if (ad.getType().equals("video")) {
            VideoPlaybackListener playbackListener = listener == null ? new DefaultAdListener(this) : listener;
            holder.loader = VastAdParser.create(context)
                    .fromObject((VastAdResponse) ad)
                    .setListener(playbackListener);
            holder.loader.start(context);
        }
    }

    @Override
    public final void onFailure(int code, String error) {
        new Handler(Looper.getMainLooper()).post(new LoadErrorRunnable(this, error));
    }
}
