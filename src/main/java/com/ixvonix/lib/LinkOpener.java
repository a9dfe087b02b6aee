/*
 * Main-thread task from AdView2.openLink that opens the click URL with an ACTION_VIEW intent, but
 * only when some activity can handle it; otherwise nothing happens.
 */
package com.ixvonix.lib;

import android.content.Intent;
import android.net.Uri;

final class LinkOpener implements Runnable {
    final AdView2 view;
    final String url;

    LinkOpener(AdView2 adView, String link) {
        view = adView;
        url = link;
    }

    @Override
    public final void run() {
        final Uri clickData = Uri.parse(url);
        final Intent clickIntent = new Intent(Intent.ACTION_VIEW, clickData);
        if (view.canHandleIntent(clickIntent)) {
            view.getContext().startActivity(clickIntent);
        }
    }
}
