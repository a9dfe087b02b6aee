/*
 * A playback listener that ignores every callback it gets: start, ready, failure with its reason,
 * and complete.
 */
package com.ixvonix.lib;

final class EmptyAdListener implements VideoPlaybackListener {
    final VideoAdManager holder;

    EmptyAdListener(VideoAdManager videoAdManager) {
        holder = videoAdManager;
    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onReady() {

    }

    @Override
    public final void onFailure(String reason) {

    }

    @Override
    public final void onComplete() {

    }
}
