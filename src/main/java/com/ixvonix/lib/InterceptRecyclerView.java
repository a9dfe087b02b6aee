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

    /**
     * Consumes every gesture unless the point maps to the last adapter position, so only that
     * child receives touches directly. An adapter must be set before touches arrive.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int childCount = getAdapter().getItemCount();
        float rawX = e.getRawX();
        float rawY = e.getRawY();
        int childPosition = this.getChildLayoutPosition(this.findChildViewUnder(rawX, rawY));
        DebugLog.e("rawX:" + rawX + "rawY: " + rawY +"childPosition:" + childPosition + " childCount" + childCount);
        if (childPosition != childCount -1) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }
}
