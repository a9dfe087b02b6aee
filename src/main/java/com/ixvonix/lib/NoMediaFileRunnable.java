/*
 * Passes the case where no media file of a supported type survived parsing to the listener on the
 * main thread.
 */
package com.ixvonix.lib;

final class NoMediaFileRunnable implements Runnable {
    final VastAdParser parser;

    NoMediaFileRunnable(VastAdParser vastAdParser) {
        parser = vastAdParser;
    }

    @Override
    public final void run() {
        parser.listener.onFailure("no available media file");
    }
}
