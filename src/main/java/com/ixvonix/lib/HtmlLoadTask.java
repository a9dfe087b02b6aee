package com.ixvonix.lib;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

import kk.octopusx.mraid.OXBannerView;

/**
 * Fetches ad HTML off the main thread, then shows it in a new ExpandDialog, or reports the failed
 * fetch to the ad.
 */
public final class HtmlLoadTask extends AsyncTask<String,Void,String> {

    final OXBannerView banner;

    public HtmlLoadTask(OXBannerView bannerView) {
        banner = bannerView;
    }

    @Override
    protected final String doInBackground(String... urls) {
        // Runs on a background thread; only the first argument is used.
        return fetchHtml(urls);
    }

    @Override
    protected final void onPostExecute(String html) {
        // Runs on the main thread, where the view and dialog are created.
        super.onPostExecute(html);
        // A failed fetch is told to the ad and opens no dialog.
        if (html == null) {
            OXBannerView.getAdView(banner).reportError("Can not load the expand url.");
            return;
        }
        // A fresh view is built each run.
        final HtmlAdView htmlView = new HtmlAdView(banner.getContext(), OXBannerView.getMraidModel(banner), banner);
        htmlView.loadData(html, "text/html", "UTF-8");
        OXBannerView.setExpandDialog(banner,new ExpandDialog(banner.getContext()));
        OXBannerView.getExpandDialog(banner).setMraidModel(OXBannerView.getMraidModel(banner));
        OXBannerView.getExpandDialog(banner).attachView(htmlView);

        OXBannerView.getExpandDialog(banner).setOnShowListener(new HtmlDialogShowListener(this));
        OXBannerView.getExpandDialog(banner).setOnDismissListener(new HtmlDialogDismissListener(this));
        OXBannerView.getExpandDialog(banner).show();
    }
    /**
     * Returns null when the URL is malformed or the fetch throws, since MalformedURLException is
     * an IOException.
     */
    private static String fetchHtml(String... urls) {
        String html = null;
        try {
            final URL url = new URL(urls[0]);
            html = HtmlFetcher.getInstance().fetch(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }
}
