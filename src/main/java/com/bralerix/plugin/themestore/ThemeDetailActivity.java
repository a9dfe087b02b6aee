/*
 * Reads an Item from the KEY_THEME extra and fills the base detail screen from it. The package
 * name is used as the title, the preview key and the market target. Two GuideKind ordinals tell
 * the base class which native-ad slots to use. A tap reports the download and then opens the
 * package's market page.
 */
package com.bralerix.plugin.themestore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bralerix.plugin.request.model.Item;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.AdConstants;
import com.ixvonix.lib.AnalyticsHelper;
import com.ixvonix.lib.ThemeDetailBaseActivity;

/**
 * The detail sheet of the theme in the KEY_THEME extra: its preview, name and download button,
 * with the store-detail native ad.
 */
public class ThemeDetailActivity extends ThemeDetailBaseActivity<Item> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold an Item. If it is missing, bindItem throws on item.pkgName.
        bindItem((Item) getIntent().getSerializableExtra(KEY_THEME));
    }

    @Override
    protected int getItemType() {
        // The base class receives ordinals, not enum values. This is 25, the Default entry paired
        // with Native_Theme_Store_Detail.
        return AdConstants.GuideKind.Native_Theme_Store_Detail_Default.ordinal();
    }

    @Override
    protected int getCategoryId() {
        // Ordinal 24, the non-default entry of the same pair.
        return AdConstants.GuideKind.Native_Theme_Store_Detail.ordinal();
    }

    @Override
    protected void bindItem(Item item) {
        // Stored in the inherited field, which getPkgName and onClick read later.
        this.item = item;
        bindName(item.pkgName);
        // pkgName fills both the first and third string arguments; image is the preview URL.
        bindTheme(this, item.pkgName, item.image, item.pkgName);
    }

    @Override
    protected void bindName(String title) {
        themeName = title;
        ((TextView) findViewById(R.id.theme_name)).setText(title);
    }

    @Nullable
    @Override
    protected String getPkgName() {
        // Returns null before bindItem has run; onClick does not guard this case.
        return item == null ? null : item.pkgName;
    }

    @Override
    public void onClick(View v) {
        // The click is reported before the market opens, so it is counted even if the market fails
        // to launch.
        reportDownloadClick();
        AnalyticsHelper.openMarket(this, item.pkgName, "shortcut");
    }
}
