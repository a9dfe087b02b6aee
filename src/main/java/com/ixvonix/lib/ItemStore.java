/*
 * Item collection operations: remove, insert at the head, replace all, and reorder a list around
 * its active-preview item.
 */
package com.ixvonix.lib;

import com.bralerix.plugin.request.model.Item;

import java.util.List;

public interface ItemStore {
    void removeItem(Item item);
    List<Item> reorderActivePreview(List<Item> itemList);
    void insertItemFirst(Item item);
    void replaceItems(List<Item> itemList);
}
