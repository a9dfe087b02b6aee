/*
 * Holds one parsed companion creative, which VastAdParser.parseCompanionAd fills field by field.
 * Each getter reads the owning parser's current companionAd, not this object's own fields. When
 * the parser has no companion, the getters return "" or 0.
 */
package com.ixvonix.lib;

public final class CompanionAd {
    final VastAdParser owner;

    public CompanionAd(VastAdParser parser) {
        owner = parser;
    }

    /**
     * Pixel size, taken from the width and height attributes of the first Companion element.
     */
    int width;
    int height;

    String resourceUrl;
    String creativeType;

    String clickThroughUrl;

    public final String getCreativeType() {
        return owner.companionAd != null ? owner.companionAd.creativeType : "";
    }

    public final String getClickThroughUrl() {
        return owner.companionAd != null ? owner.companionAd.clickThroughUrl : "";
    }

    public final int getWidth() {
        return owner.companionAd != null ? owner.companionAd.width : 0;
    }

    public final int getHeight() {
        return owner.companionAd != null ? owner.companionAd.height : 0;
    }

    public final String getResourceUrl() {
        return owner.companionAd != null ? owner.companionAd.resourceUrl : "";
    }
}
