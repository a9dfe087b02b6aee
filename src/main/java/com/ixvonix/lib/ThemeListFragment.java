/*
 * Shows recommended theme items in a two-column grid and logs analytics when an item is clicked.
 * The newInstance overloads all end in one factory that stores color, ad-tag flag, corner name and
 * source in the arguments. onCreateView lets the base class inflate and color the view, then sets
 * up the grid and creates a RecommendManager. That manager calls back onListLoaded, which fills a
 * new adapter. The loader is released in onDestroyView.
 */
package com.ixvonix.lib;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.emoji.samsungemoji.R;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.Item;

import java.util.List;

public class ThemeListFragment extends ThemeFragmentBase implements ListCallback {

    private static final String UTM_SOURCE_KEY = "KEY_UTM_SOURCE";

    private RecommendManager itemLoader;
    private ThemeRecommendAdapter2 adapter;
    
    public static ThemeListFragment newInstance() {
        // No arguments are set, so the base class keeps its defaults: no background color, ad tag
        // enabled, default corner.
        return new ThemeListFragment();
    }

    public static ThemeListFragment newInstance(@ColorInt int bgColor) {
        return newInstance(bgColor, false, DEFAULT_AD_TAG_POS);
    }

    public static ThemeListFragment newInstance(@ColorInt int bgColor, boolean disableAdTag, @NonNull AdPosition.Corner pos) {
        return newInstance(bgColor, disableAdTag, pos, null);
    }

    public static ThemeListFragment newInstance(@ColorInt int bgColor, boolean disableAdTag, @NonNull AdPosition.Corner pos, String utmSource) {
        ThemeListFragment fragment = new ThemeListFragment();
        Bundle args = createArgs(bgColor, disableAdTag);
        // The corner is stored by enum name, which the base class turns back into a constant with
        // valueOf.
        args.putString(ThemeFragmentBase.AD_TAG_POS_KEY, pos.name());
        args.putString(UTM_SOURCE_KEY, utmSource);
        fragment.setArguments(args);
        return fragment;
    }

    @LayoutRes
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_theme_strore_theme;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class must run first because it inflates the layout that the recycler view is
        // looked up in.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = (RecyclerView) result.findViewById(R.id.theme_item_recommend);

        setupRecyclerView();
        initItemLoader();

        return result;
    }

    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), getSpanCount());
    }

    private void initItemLoader() {
        // This fragment is passed as the ListCallback, so loaded lists arrive through
        // onListLoaded.
        itemLoader = new RecommendManager(null, this);
    }

    @Override
    public void onListLoaded(List<Item> data) {
        showItems(data);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(createLayoutManager());

        // The decoration is given the same span count as the layout manager, so its column math
        // matches the grid.
        recyclerView.addItemDecoration(new GridSpacingDecoration(getSpanCount(), (int) getResources().getDimension(R.dimen.theme_store_item_margin)));
    }

    private void showItems(List<Item> items) {
        // An empty or null list leaves any existing adapter in place instead of clearing the grid.
        if (items == null || items.size() == 0) {
            return;
        }

        // A fresh adapter is built on every non-empty load, replacing the previous one.
        adapter = new ThemeRecommendAdapter();
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new ThemeItemClickListener());
    }

    private int getSpanCount() {
        return 2;
    }

    @Override
    public void onDestroyView() {
        if (itemLoader != null) {
            // The loader is released before the view goes away, so it stops delivering lists to
            // this fragment.
            itemLoader.release();
        }

        super.onDestroyView();
    }

    class ThemeItemClickListener implements ItemClickListener<Item> {

        @Override
        public void onItemClick(View view, int position, Item item) {
            // Each click sends two events: a click tagged "shortcut" for the item's package, and a
            // list-item click event carrying the package as an extra.
            AnalyticsHelper.trackClick(App.getAppContext(), item.pkgName, "shortcut");

            TrackManager.Extras extras = new TrackManager.Extras();
            extras.putString("theme_store_theme_clicked_item_pkg", item.pkgName);
            Analytics.logEvent(App.getAppContext(), "theme_store_theme_list_item", "click", extras);
        }

        @Override
        public void onItemLongClick(View view, int position, Item item) {
        }
    }
}
