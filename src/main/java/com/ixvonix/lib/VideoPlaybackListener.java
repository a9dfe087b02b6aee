/*
 * Callbacks a video ad parser reports through: readiness, failure with a message, start and
 * completion.
 */
package com.ixvonix.lib;

public interface VideoPlaybackListener {

    void onReady();

    void onFailure(String error);

    void onStart();

    void onComplete();

}
