/*
 * Passes an empty or null XML string given to parseXml to the listener on the main thread.
 */
package com.ixvonix.lib;

final class NullInputRunnable implements Runnable {
    final VastAdParser parser;

    NullInputRunnable(VastAdParser vastParser) {
        parser = vastParser;
    }

    @Override
    public final void run() {
        parser.listener.onFailure("input string is null");
    }
}
