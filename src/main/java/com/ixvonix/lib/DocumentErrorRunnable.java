/*
 * Passes a null DOM document from parseXml to the listener on the main thread, after the error
 * URLs have been pinged.
 */
package com.ixvonix.lib;

final class DocumentErrorRunnable implements Runnable {
    final VastAdParser parser;

    DocumentErrorRunnable(VastAdParser vastAdParser) {
        parser = vastAdParser;
    }

    @Override
    public final void run() {
        parser.listener.onFailure("document error");
    }
}
