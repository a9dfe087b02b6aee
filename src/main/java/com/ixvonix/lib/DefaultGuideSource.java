/*
 * Points GuideSource at the full text array, the longer counterpart of AltGuideSource.
 */
package com.ixvonix.lib;

import com.ikeyboard.emoji.samsungemoji.R;

/**
 * The full guide texts.
 */
public class DefaultGuideSource extends GuideSource {
    @Override
    public int getTexts() {
        return R.array.guide_texts_full;
    }
}
