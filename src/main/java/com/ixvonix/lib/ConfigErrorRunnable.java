/*
 * Passes a DocumentBuilder configuration failure in parseXml to the listener on the main thread.
 */
package com.ixvonix.lib;

final class ConfigErrorRunnable implements Runnable {
    final VastAdParser parser;

    ConfigErrorRunnable(VastAdParser vastAdParser) {
        parser = vastAdParser;
    }

    @Override
    public final void run() {
        parser.listener.onFailure("parse configuration error");
    }
}
