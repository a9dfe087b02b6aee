/*
 * Passes a runtime failure raised while reading the ad or launching the activity to the listener
 * on the main thread.
 */
package com.ixvonix.lib;

final class ParseErrorRunnable implements Runnable {
    final VastAdParser parser;

    ParseErrorRunnable(VastAdParser vastAdParser) {
        parser = vastAdParser;
    }

    @Override
    public final void run() {
        parser.listener.onFailure("parse ad error");
    }
}
