/*
 * Receives the response for a wrapper's VASTAdTagURI. On success the XML goes back to parseXml,
 * which may redirect again. On failure it posts a redirect error and pings the error URLs gathered
 * so far.
 */
package com.ixvonix.lib;

final class RedirectCallback implements AdLoadCallback {
    final VastAdParser parser;

    RedirectCallback(VastAdParser vastAdParser) {
        parser = vastAdParser;
    }

    @Override
    public final void onSuccess(Object result) {
        // The fetch result is cast straight to String, so the fetcher must deliver the response
        // body as text.
        String xml = (String) result;
        parser.parseXml(xml);
    }

    @Override
    public final void onFailure(int code, String error) {
        parser.postToMain(new RedirectErrorRunnable(this));
        parser.fireErrors();
    }
}
