/*
 * Lazily created singleton for video ads: loadVideo requests an ad for a zone through HtmlFetcher
 * with a VastLoadCallback, while loadAd builds a VastAdParser from an asset path, starts it and
 * keeps it for getLoader.
 */
package com.ixvonix.lib;

import android.content.Context;

import kk.octopusx.OXRequest;

public class VideoAdManager   {
    VastAdParser loader;

    private static VideoAdManager instance;

    public static VideoAdManager getInstance() {
        if (instance == null) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    /**
     * Starts a loader for the given path, falling back to a default listener
     */
    public void loadAd(final Context ctx, final String path, final VideoPlaybackListener listener) {
        // A null listener is replaced by an EmptyAdListener, so the parser always gets one.
        final  VideoPlaybackListener playbackListener=(listener != null) ? listener : new EmptyAdListener(this);
        // Each call replaces the stored parser, so getLoader returns only the most recent one.
        loader = VastAdParser.create(ctx).fromAssets(path).setListener(playbackListener);
        loader.start(ctx);
    }

    /**
     * Requests a video ad for the given zone
     */
    public void loadVideo(final Context context, final String zone,   VideoPlaybackListener listener) {
         final OXRequest request = OXRequest.onBuild(context,"video", zone);
    HtmlFetcher.getInstance().loadAd(AdConfigProvider.getInstance().getConfig(), request, new VastLoadCallback(this,listener,context));
    }

    public  VastAdParser getLoader() {
        return loader;
    }
}
