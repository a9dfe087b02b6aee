/*
 * A RecyclerView that takes over every gesture landing on any row except the last adapter
 * position, so those rows' children never receive it; touches on the last row follow normal
 * RecyclerView interception.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptRecyclerView extends RecyclerView{
    public InterceptRecyclerView(Context context) {
        super(context);
    }

    public InterceptRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int childCount = getAdapter().getItemCount();
        // findChildViewUnder takes this view's own coordinates.
        float x = e.getX();
        float y = e.getY();
        int childPosition = this.getChildLayoutPosition(this.findChildViewUnder(x, y));
        DebugLog.e("x:" + x + "y: " + y +"childPosition:" + childPosition + " childCount" + childCount);
        // With 5 items, a touch on position 2 returns true and is intercepted, while a touch on
        // position 4 falls through to super.
        if (childPosition != childCount -1) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }
}
