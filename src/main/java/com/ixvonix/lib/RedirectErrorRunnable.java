/*
 * Passes a failed redirect fetch to the parser's listener on the main thread, reaching the parser
 * through the owning RedirectCallback.
 */
package com.ixvonix.lib;

final class RedirectErrorRunnable implements Runnable {
    final RedirectCallback callback;

    RedirectErrorRunnable(RedirectCallback redirectCallback) {
        callback = redirectCallback;
    }

    @Override
    public final void run() {
        callback.parser.listener.onFailure("redirect error");
    }
}
