/*
 * Carries an ad-load error message to the listener on the main thread; VastLoadCallback.onFailure
 * posts it.
 */
package com.ixvonix.lib;

final class LoadErrorRunnable implements Runnable {
    final String message;
    final VastLoadCallback owner;

    LoadErrorRunnable(VastLoadCallback vastLoadCallback, String error) {
        owner = vastLoadCallback;
        message = error;
    }

    @Override
    public final void run() {
        // VastLoadCallback accepts a null listener, so the message is dropped when there is none.
        if (owner.listener != null) {
            owner.listener.onFailure(message);
        }
    }
}
