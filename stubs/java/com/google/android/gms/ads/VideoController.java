/*
 * Stand-in for Google Mobile Ads (the old play-services-ads API, not served here): an ad's video.
 * The stand-in's ads carry images only.
 */
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
