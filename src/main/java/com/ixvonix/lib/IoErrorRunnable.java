/*
 * Passes an IOException thrown by DocumentBuilder.parse in parseXml to the listener on the main
 * thread.
 */
package com.ixvonix.lib;

final class IoErrorRunnable implements Runnable {
    final VastAdParser parser;

    IoErrorRunnable(VastAdParser vastAdParser) {
        parser = vastAdParser;
    }

    @Override
    public final void run() {
        parser.listener.onFailure("sax error");
    }
}
