/*
 * Click handler for the call-to-action area; each click asks the builder's ad view to open the
 * ad's link.
 */
package com.ixvonix.lib;

import android.view.View;

final class AdClickListener implements View.OnClickListener {
    final AdLayoutBuilder builder;

    AdClickListener(AdLayoutBuilder adLayoutBuilder) {
        builder = adLayoutBuilder;
    }

    @Override
    public final void onClick(View view) {
        builder.view.openLink();
    }
}
