/*
 * A FrameLayout whose first child can be dragged along one axis with ViewDragHelper, limited to
 * the side of the current drag edge. On release, a drag past a third of the layout's size finishes
 * the hosting activity. Otherwise the child settles back to 0,0, and the settle is driven frame by
 * frame from computeScroll. The edge can change at any time and takes effect on the next drag.
 */
package com.bralerix.plugin.themestore;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lets the user drag its content away from the drag edge; let go past a third of the way, the
 * activity finishes, else the content springs back.
 */
public class ThemeStoreSwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    /**
     * TOP by default, so the content moves downward unless setDragEdge is called.
     */
    private DragEdge dragEdge = DragEdge.TOP;
    private final ViewDragHelper dragHelper;

    public ThemeStoreSwipeBackLayout(Context context) {
        this(context, null);
    }

    public ThemeStoreSwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides when a gesture becomes a drag and takes it from the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the move and up events of this gesture coming, which the helper
        // needs to track the drag.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle. Invalidating again keeps computeScroll running until the
        // spring-back is done.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the first child can be dragged; other children never move.
            return child == getChildAt(0);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (dragEdge == DragEdge.TOP) {
                // TOP lets the child move down from 0 to the layout height. With a height of 900,
                // a proposed top of 1000 becomes 900 and -50 becomes 0.
                return Math.max(0, Math.min(top, getHeight()));
            }
            // BOTTOM mirrors that range upward, from -height to 0. The horizontal edges keep the
            // vertical position at 0.
            return dragEdge == DragEdge.BOTTOM ? Math.min(0, Math.max(top, -getHeight())) : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (dragEdge == DragEdge.LEFT) {
                // LEFT lets the child move right from 0 to the width; RIGHT mirrors it to the
                // left, and the vertical edges keep it at 0.
                return Math.max(0, Math.min(left, getWidth()));
            }
            return dragEdge == DragEdge.RIGHT ? Math.min(0, Math.max(left, -getWidth())) : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // Both ranges are nonzero on both axes, so the helper treats either axis as draggable.
            // The clamps above are what keep movement to one axis.
            return getHeight();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            // Only the offset on the edge's axis counts, and the release velocity is ignored.
            boolean vertical = dragEdge == DragEdge.TOP || dragEdge == DragEdge.BOTTOM;
            int moved = Math.abs(vertical ? child.getTop() : child.getLeft());
            // Integer division gives the threshold. With a height of 900 it is 300, so 301
            // finishes and 300 springs back. A context that is not an Activity always springs
            // back.
            if (moved > (vertical ? getHeight() : getWidth()) / 3 && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            } else {
                // This only starts the settle. invalidate triggers computeScroll, which carries it
                // through.
                dragHelper.settleCapturedViewAt(0, 0);
                invalidate();
            }
        }
    }
}
