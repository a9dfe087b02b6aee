/*
 * Registers a screen's two callbacks on the shared ReportManager and requests resource data on
 * construction; release clears those callbacks on the singleton.
 */
package com.ixvonix.lib;

import com.bralerix.plugin.request.model.Item;

import java.util.List;

public class RecommendManager {

    private ReportManager dispatcher;

    public RecommendManager(ItemCallback itemCallback, ListCallback listCallback) {
        dispatcher = ReportManager.getInstance();
        dispatcher.setCallbacks(itemCallback, listCallback);
        ResourceDataManager.getInstance().requestData();
    }

    public void release() {
        dispatcher = null;
        // The singleton holds one callback pair, so this also drops a pair set by any other
        // RecommendManager.
        ReportManager.getInstance().release();
    }

    public List<Item> reorderActivePreview(List<Item> itemList) {
        return ReportManager.getInstance().reorderActivePreview(itemList);
    }

}
