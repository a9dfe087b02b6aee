package com.ixvonix.lib;

import com.bralerix.plugin.request.model.Item;

import java.util.List;

/**
 * To give client ability to determine when a new item is removed, inserted, or all items are cleared
 */

public interface ItemCallback {
    void onCleared();
    /**
     * ReportManager always passes a non-empty, reversed list of uninstalled items here.
     */
    void onItemsLoaded(List<Item> items);
    void onItemInserted(Item item);
    void onItemRemoved(Item item);
}
