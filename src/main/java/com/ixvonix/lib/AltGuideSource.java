package com.ixvonix.lib;

import com.ikeyboard.emoji.samsungemoji.R;

/**
 * The short guide texts that go with a banner.
 */
public class AltGuideSource extends GuideSource {
    @Override
    public int getTexts() {
        return R.array.guide_texts_short;
    }
}
