/*
 * Posted by VastAdParser.parseXml right after it asks for VastVideoActivity, so the listener's
 * onStart runs on the main thread.
 */
package com.ixvonix.lib;

final class AdStartedRunnable implements Runnable {
    final VastAdParser parser;

    AdStartedRunnable(VastAdParser vastAdParser) {
        parser = vastAdParser;
    }

    @Override
    public final void run() {
        parser.listener.onStart();
    }
}
