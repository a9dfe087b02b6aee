/*
 * Hosts a pull-to-refresh list of promotion items. The column count comes from fragment arguments;
 * onViewCreated uses a linear list for one column or fewer, and otherwise a grid whose span lookup
 * sizes cells to match the adapter's small and large types. The click listener is taken from the
 * host context on attach, cleared on detach, and passed into each new adapter. A refresh swaps in
 * a new adapter built from LockerWallpapers.generateDefaultItems() and then stops the spinner.
 */
package com.ixvonix.lib;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.emoji.samsungemoji.R;

import net.valleto.item.ViewInfo;

public class PromotionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * The default of 6 applies only when no arguments were set. If arguments exist but hold no
     * count, onCreate reads 0, which picks the linear layout.
     */
    private int columnCount = 6;
    private OnPromotionClickListener listener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    public PromotionFragment() {
    }

    @SuppressWarnings("unused")
    public static PromotionFragment newInstance(int columnCount) {
        PromotionFragment fragment = new PromotionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.hilock_promotion_btn));

        Context context = view.getContext();
        // A count of 0, 1 or any negative value gives a single vertical list with no span rules.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columnCount);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 6 columns the first three items take 2 spans each and fill one row.
                    // Every later item takes 3 spans, so two sit per row.
                    if (position < 0 || position > 2)
                        return 3;
                    else
                        return 2;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        // The adapter stores the listener as it is now, which is null when the host does not
        // implement the interface.
        recyclerView.setAdapter(new PromotionAdapter(LockerWallpapers.generateDefaultItems(), listener));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPromotionClickListener) {
            listener = (OnPromotionClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onRefresh() {
        if (recyclerView != null) {
            // The swap runs later from the refresh layout's message queue. The null check skips
            // refresh calls made before onViewCreated has looked up the list.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The new adapter rebuilds every cell from the freshly generated items.
                    recyclerView.setAdapter(new PromotionAdapter(LockerWallpapers.generateDefaultItems(), listener));
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion_wallpapers, null);
    }

    /**
     * Implemented by the hosting context to receive taps on a promotion cell.
     */
    public interface OnPromotionClickListener {

        void onPromotionClick(ViewInfo item);
    }
}
