/*
 * Queue over an ArrayList: poll takes from the head and returns null when the list is null or
 * empty, and replaceAll copies new contents into the current list object.
 */
package com.ixvonix.lib;

import com.bralerix.plugin.request.model.Item;

import java.util.ArrayList;
import java.util.List;

public class ListItemQueue implements ItemQueue {

    public static final int defaultType = 0;
    private List<Item> items = new ArrayList<>();

    public ListItemQueue() {
    }

    public List<Item> getItems() {
        return items;
    }

    protected void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public Item poll() {
        if (items!= null && !items.isEmpty() && items.size() > 0) {
            // remove(0) shifts every remaining element one place left.
            return items.remove(0);
        } else {
            return null;
        }
    }

    @Override
    public void replaceAll(List<Item> list) {
        items.clear();
        items.addAll(list);
    }
}
