/*
 * Load callback for AdView2.loadAd: a successful response whose type is "native" is cast and
 * handed to buildLayout, while other types and failures are dropped without effect.
 */
package com.ixvonix.lib;

final class AdResponseHandler implements AdLoadCallback {
    final AdView2 view;

    AdResponseHandler(AdView2 adView) {
        view = adView;
    }

    @Override
    public final void onSuccess(Object response) {
        final AdResponse adResponse = (AdResponse) response;
        if (adResponse.getType().equals("native")) {
            view.buildLayout((NativeAd2) adResponse);
        }
    }

    @Override
    public final void onFailure(int statusCode, String message) {

    }
}
