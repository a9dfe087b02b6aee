/*
 * Source of Items taken one at a time, whose contents can be swapped wholesale.
 */
package com.ixvonix.lib;

import com.bralerix.plugin.request.model.Item;

import java.util.List;

public interface ItemQueue {
    Item poll();
    void replaceAll(List<Item> list);
}
