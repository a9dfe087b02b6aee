/*
 * Posted by VastAdParser.trackImpressions so the listener's onComplete runs on the main thread.
 */
package com.ixvonix.lib;

final class AdLoadedRunnable implements Runnable {
    final VastAdParser parser;

    AdLoadedRunnable(VastAdParser vastAdParser) {
        parser = vastAdParser;
    }

    @Override
    public final void run() {
        parser.listener.onComplete();
    }
}
