/*
 * Turns a click on a recommended row into package-click handling and an analytics event; a long
 * click goes to an empty hook that a subclass can override.
 */
package com.ixvonix.lib;

import android.view.View;

import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.Item;

/**
 * Implements the raw ItemClickListener, so data arrives as Object and is cast to Item; any other
 * type throws ClassCastException.
 */
public class RecommendClickListener implements ItemClickListener {
    @Override
    public void onItemLongClick(View view, int position, Object data) {
        onRecommendLongClick(view, position, (Item) data);
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        trackRecommendClick(view, position, (Item) data);
    }

    /**
     * Logs GUESS_CLICK with ITEM_RECOMMEND under USE_RESOURCE_LIST, otherwise THEME_RECOMMEND_CLICK.
     * The position is sent as text, so 3 becomes "3", and item must not be null.
     */
    public void trackRecommendClick(View view, int position, Item item) {
        final GuideManager guideManager = GuideManager.getInstance();
        // Every click first calls toggleSplash(null) on the shared GuideManager, before any
        // tracking.
        guideManager.toggleSplash(null);

        AnalyticsHelper.handlePackageClick(App.getAppContext(), item.pkgName , "recommend");
        TrackManager.Extras trackerExtras = new TrackManager.Extras();
        trackerExtras.putString(EventKeys.NAME, item.pkgName);
        trackerExtras.putString("position", "" + position);
        // The group id is read from ResourceDataManager's shared instance at click time.
        trackerExtras.putString("groupid", ResourceDataManager.getInstance().groupId);
        if (FeatureFlags.USE_RESOURCE_LIST) {
            Analytics.logEvent(App.getAppContext(), EventKeys.GUESS_CLICK, EventKeys.ITEM_RECOMMEND, trackerExtras);
        } else {
            Analytics.logEvent(App.getAppContext(), EventKeys.THEME_RECOMMEND_CLICK, trackerExtras);
        }
    }

    public void onRecommendLongClick(View view, int position, Item item) {

    }
}
