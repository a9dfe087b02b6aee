/*
 * Close button handler installed by BannerExpander; a click collapses the expander's banner
 * through OXBannerView.collapse.
 */
package com.ixvonix.lib;

import android.view.View;

import kk.octopusx.mraid.OXBannerView;

final class BannerCloseListener implements View.OnClickListener {
    final BannerExpander expander;

    BannerCloseListener(BannerExpander bannerExpander) {
        expander = bannerExpander;
    }

    @Override
    public final void onClick(View view) {
        OXBannerView.collapse(expander.bannerView);
    }
}
