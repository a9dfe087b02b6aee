/*
 * Passes an IOException from reading the asset in VastAdParser.start to the listener on the main
 * thread.
 */
package com.ixvonix.lib;

final class AssetErrorRunnable implements Runnable {
    final VastAdParser parser;

    AssetErrorRunnable(VastAdParser vastAdParser) {
        parser = vastAdParser;
    }

    @Override
    public final void run() {
        parser.listener.onFailure("asset file damaged");
    }
}
