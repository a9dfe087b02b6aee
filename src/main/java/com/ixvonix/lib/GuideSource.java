package com.ixvonix.lib;

import android.support.annotation.ArrayRes;

/**
 * The texts a guide page shows, one for each ThemeState in order.
 */
public abstract class GuideSource {
    @ArrayRes
    public abstract int getTexts();
}
