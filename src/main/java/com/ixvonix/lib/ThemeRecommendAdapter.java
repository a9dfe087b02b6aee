/*
 * Supplies item views for the recommended-theme grid from a fixed item layout.
 */
package com.ixvonix.lib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ThemeRecommendAdapter extends ThemeRecommendAdapter2 {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so layout_* attributes on the item's root are ignored and
        // RecyclerView applies default layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(com.ikeyboard.emoji.samsungemoji.R.layout.item_theme_store_theme_recommend, null);
        return new RecommendViewHolder(v, parent.getContext());
    }

}
