package com.ixvonix.lib;

/**
 * The result of an ad-server request: the response on success, else an HTTP status (or -1 when
 * the exchange failed) and a message.
 */
public interface AdLoadCallback {
    void onSuccess(Object result);

    void onFailure(int code, String error);
}
