/*
 * Holds a mutable Item list behind ItemStore: items can be removed, pushed to the front, or
 * replaced wholesale by a caller's list with a blank Item appended. The getter and setter hand out
 * and take in the list object itself, so the store and the caller share it. reorderActivePreview
 * works only on the list it receives.
 */
package com.ixvonix.lib;

import com.bralerix.plugin.request.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class DefaultItemStore implements ItemStore {

    public static final int defaultType = 0;
    private List<Item> items = new ArrayList<>();

    public DefaultItemStore() {
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {

        this.items = items;

    }

    /**
     * Moves every element up to and including the first one keyed VIEW_TYPE_ACTIVE_PREVIEW to the
     * end, in order, editing the given list in place: [A, P, B] becomes [B, A, P]. With no such
     * key all elements are re-appended and the order stays the same.
     */
    @Override
    public List<Item> reorderActivePreview(List<Item> itemList) {
        if(itemList!= null && !itemList.isEmpty()) {
            ListIterator<Item> iterator = itemList.listIterator();
            List<Item> forwardActivePreview = new ArrayList<>();

            while (iterator.hasNext()) {
                Item item = iterator.next();
                if (item != null && "VIEW_TYPE_ACTIVE_PREVIEW".equals(item.key)) {
                    iterator.remove();
                    forwardActivePreview.add(item);
                    break;
                }
                iterator.remove();
                forwardActivePreview.add(item);
            }

            if (!forwardActivePreview.isEmpty()) {
                itemList.addAll(forwardActivePreview);
            }

            return itemList;
        }

        return itemList;
    }

    private boolean removeElement(Item item) {
        return items.remove(item);
    }

    @Override
    public void removeItem(Item item) {
        removeElement(item);
    }

    @Override
    public void insertItemFirst(Item item) {
        items.add(0, item);
    }

    @Override
    public void replaceItems(List<Item> itemList) {
        // The old list is emptied before the swap, and the new list itself, not a copy, is kept
        // and gains one placeholder, so it must accept add.
        items.clear();
        items = itemList;
        items.add(createPlaceholder());
    }

    private Item createPlaceholder() {
        return new Item();
    }
}
