/*
 * Receives the recommended Item list that ReportManager dispatches.
 */
package com.ixvonix.lib;

import com.bralerix.plugin.request.model.Item;

import java.util.List;

public interface ListCallback {
    void onListLoaded(List<Item> recommended);
}
