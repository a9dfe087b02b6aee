package com.ixvonix.lib;

final class AdResponseHandler implements AdLoadCallback {
    final AdView2 ad;

    AdResponseHandler(AdView2 adView) {
        ad = adView;
    }

    @Override
    public final void onSuccess(Object response) {
        final AdResponse adResponse = (AdResponse) response;
        // Only "native" responses are built; other types and errors are ignored.
        if (adResponse.getType().equals("native")) {
            ad.buildLayout((NativeAd2) adResponse);
        }
    }

    @Override
    public final void onFailure(int statusCode, String message) {

    }
}
