/*
 * Shows a list of ViewInfo items in a RecyclerView, with the first three positions as small cells
 * and all later positions as large cells. onCreateViewHolder inflates a cell and records the
 * parent's measured size. bindPromotion later uses that size to set each cell's width and height,
 * then fills the cell with a promotion view and a corner mark. Each holder remembers the item it
 * last showed and a bound flag, so content is rebuilt only when the holder moves to a different
 * item. Clicks are passed to the listener with the holder's current item.
 */
package com.ixvonix.lib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ikeyboard.emoji.samsungemoji.R;

import java.util.List;

import net.valleto.item.ViewInfo;
import net.valleto.lockerview.baseview.BasePromotionView;

public class PromotionAdapter
        extends RecyclerView.Adapter
{
    private final List<ViewInfo> items;
    private final PromotionFragment.OnPromotionClickListener listener;
    /**
     * View type codes that bindPromotion compares against to choose a cell size; both types
     * inflate the same layout.
     */
    private int TYPE_SMALL = 1, TYPE_LARGE = 2;

    /**
     * These hold the parent size seen when the latest holder was created, and every later bind
     * sizes cells from them. They read 0 if the parent had not been measured yet.
     */
    private int parentWidth;
    private int parentHeight;

    public PromotionAdapter(List<ViewInfo> items, PromotionFragment.OnPromotionClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 are small and every later position is large. This matches the
        // fragment's span lookup, which gives the first three cells two spans each.
        switch (position) {
            case 0:
            case 1:
            case 2:
                return TYPE_SMALL;
            default:
                return TYPE_LARGE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public PromotionViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_lockscreen, parent, false);
        // Each new holder overwrites the stored size, so all binds use the most recent
        // measurement.
        parentHeight = parent.getMeasuredHeight();
        parentWidth = parent.getMeasuredWidth();
        return new PromotionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPromotion((PromotionViewHolder) holder, position);
    }

    public void bindPromotion(final PromotionViewHolder holder, int position) {
        // A holder recycled for another item builds its content again.
        if (holder.item != items.get(position)) {
            holder.setBound(false);
        }
        holder.item = items.get(position);
        // A new listener is set on every bind. It reads holder.item at click time, so it reports
        // whichever item the holder shows at that moment.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPromotionClick(holder.item);
                }
            }
        });
        // Size and content are built on a holder's first bind for each item; binding the same
        // item again changes only the click listener.
        if (!holder.isBound()) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();

            // The cell's left margin and bottom margin serve as the horizontal and vertical gap
            // sizes in the sums below.
            int horizontalSpace = marginParams.leftMargin;
            int verticalSpace = marginParams.bottomMargin;

            if (TYPE_SMALL == getItemViewType(position)) {
                // Example: parentHeight 1000 with bottom margin 10 gives (1000 - 40) * 0.42 =
                // 403.2, cast to 403. parentWidth 720 with left margin 10 gives (720 - 60) / 3 =
                // 220, for three cells per row.
                int height = (int) ((parentHeight - verticalSpace * 4) * 0.42);
                int width = (parentWidth - horizontalSpace * 6) / 3;
                marginParams.height = height;
                marginParams.width = width;
            } else if (TYPE_LARGE == getItemViewType(position)) {
                // With the same inputs a large cell gets (1000 - 40) * 0.58 = 556.8, cast to 556,
                // and (720 - 40) / 2 = 340. Because 0.42 and 0.58 sum to 1, one small row and one
                // large row split the height.
                int height = (int) ((parentHeight - verticalSpace * 4) * 0.58);
                int width = (parentWidth - horizontalSpace * 4) / 2;
                marginParams.height = height;
                marginParams.width = width;
            }

            holder.container.setLayoutParams(marginParams);
            // The concrete view class comes from inflateLayout for this item, and the result must
            // be a BasePromotionView for the cast.
            BasePromotionView promotion = (BasePromotionView) BasePromotionView.inflateLayout(holder.container.getContext(), holder.item);
            ImageView mark = new ImageView(holder.container.getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mark.setLayoutParams(layoutParams);
            mark.setBackgroundResource(R.drawable.ad_mark);
            promotion.bindInfo(holder.item);
            // Clearing first stops a recycled holder from stacking the new promotion over views
            // left from its previous item.
            holder.container.removeAllViews();
            holder.container.addView(promotion, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The mark is added last so it draws above the promotion view, pinned to the
            // bottom-right corner by the rules set above.
            holder.container.addView(mark);
            holder.setBound(true);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The inflated root must be a RelativeLayout because the constructor casts it. The item and
     * bound fields together decide whether bindPromotion rebuilds the content.
     */
    public class PromotionViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout container;
        public ViewInfo item;
        public boolean bound;

        public boolean isBound() {
            return bound;
        }

        public void setBound(boolean bound) {
            this.bound = bound;
        }

        public PromotionViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view;
        }

        @Override
        public String toString() {
            return super.toString() + "'";
        }
    }
}
