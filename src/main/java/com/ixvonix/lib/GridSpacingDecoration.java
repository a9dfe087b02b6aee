/*
 * Sets per-item margins in a grid RecyclerView from the item's column. The outer side of an edge
 * column gets the full spacing and its inner side gets half. Inner columns get half on both sides,
 * and every item gets the full spacing on top. The values are written into the child's layout
 * params, and outRect is left as passed.
 */
package com.ixvonix.lib;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private int spanCount;

    public GridSpacingDecoration(int spanCount, int spacing) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent == null || view == null) {
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        // spanCount must not be zero, or the modulo throws ArithmeticException. Example: spanCount
        // 2 and position 5 give column 1, the last column, so the left margin is half and the
        // right margin is full. A position of -1 gives column -1 in Java, which falls through to
        // the middle branch.
        int column = position % spanCount;

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        if (column == 0) {
            layoutParams.leftMargin = spacing;
            layoutParams.rightMargin = spacing / 2;
        } else if (column == spanCount - 1) {
            layoutParams.leftMargin = spacing / 2;
            layoutParams.rightMargin = spacing;
        } else {
            layoutParams.leftMargin = spacing / 2;
            layoutParams.rightMargin = spacing / 2;
        }

        layoutParams.topMargin = spacing;
    }
}
