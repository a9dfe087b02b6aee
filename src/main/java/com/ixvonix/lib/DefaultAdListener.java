/*
 * A listener that does nothing, which VastLoadCallback uses when it was given none, because
 * VastAdParser.start throws on a null listener.
 */
package com.ixvonix.lib;

final class DefaultAdListener implements VideoPlaybackListener {
    final VastLoadCallback owner;

    DefaultAdListener(VastLoadCallback vastLoadCallback) {
        owner = vastLoadCallback;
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
