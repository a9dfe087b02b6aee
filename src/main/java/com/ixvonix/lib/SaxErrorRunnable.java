/*
 * Passes a SAXException from DocumentBuilder.parse in parseXml to the listener on the main thread.
 */
package com.ixvonix.lib;

final class SaxErrorRunnable implements Runnable {
    final VastAdParser parser;

    SaxErrorRunnable(VastAdParser vastAdParser) {
        parser = vastAdParser;
    }

    @Override
    public final void run() {
        parser.listener.onFailure("sax error");
    }
}
