/*
 * Process-wide singleton that holds one item callback and one list callback and feeds them
 * recommendation data pulled from ResourceDataManager. A caller registers both callbacks with
 * setCallbacks, triggers dispatchItems, and clears them with release, while the instance itself
 * lives on. Before dispatch, each source list loses, in place, every item whose package
 * PackageUtils reports as installed. reorderActivePreview is a standalone list helper that shares
 * no state with dispatch.
 */
package com.ixvonix.lib;

import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * This class dispatch content to different view. Currently to active preview
 * and recommended view
 */

public class ReportManager {

    private ListCallback listCallback;
    private ItemCallback itemCallback;
    private static  boolean hasListeners = false;

    /**
     * Replaces any earlier pair; the singleton serves one pair at a time.
     */
    public void setCallbacks(ItemCallback itemCallback, ListCallback listCallback) {
        this.itemCallback = itemCallback;
        this.listCallback = listCallback;
        hasListeners = true;
    }

    private ReportManager() {

    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * only once, under the JVM's class-initialisation locking.
     */
    public static ReportManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * With USE_RESOURCE_LIST one resource list goes through dispatchSplit. Otherwise banner items go
     * reversed to itemCallback and guess items go as they are to listCallback. A null or empty
     * list dispatches nothing, and a NullPointerException anywhere ends the dispatch without
     * notice.
     */
    public void dispatchItems() {
        try {
            if(FeatureFlags.USE_RESOURCE_LIST) {
                List<Item> itemList = ResourceDataManager.getInstance().getResourceList();
                // Removes matching items from the returned list object itself rather than from a
                // copy.
                List<Item> filteredItemList = filterInstalled(itemList);
                if(filteredItemList!= null && !filteredItemList.isEmpty()) {
                    dispatchSplit(filteredItemList);
                }
            } else {
                List<Item> overrideItemList = ResourceDataManager.getInstance().getBannerResourceList();
                List<Item> filteredItemList = filterInstalled(overrideItemList);
                List<Item> recommendList = ResourceDataManager.getInstance().getGuessResourceList();
                List<Item> filteredList = filterInstalled(recommendList);

                if(filteredItemList != null && !filteredItemList.isEmpty()) {
                    try {
                        List<Item> sortedList = new ArrayList<>();
                        sortedList.addAll(filteredItemList);
                        // Banner items reach itemCallback in reverse order, in a new list: [A, B,
                        // C] arrives as [C, B, A].
                        Collections.reverse(sortedList);
                        if (itemCallback != null) {
                            itemCallback.onItemsLoaded(sortedList);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                if(filteredList != null && !filteredList.isEmpty()) {
                    if (listCallback != null) {
                        listCallback.onListLoaded(filteredList);
                    }
                }
            }
        } catch(NullPointerException e) {

        }
    }

    /**
     * Same in-place rotation as in DefaultItemStore: the elements up to and including the first
     * VIEW_TYPE_ACTIVE_PREVIEW item move to the end, so [A, P, B] becomes [B, A, P].
     */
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
    private void dispatchSplit(List<Item> list) {
        // For any size both start indices come out 0 and previewItemStop equals the size: with 4
        // items, recommendItemStart is 0, previewItemStart 0 and previewItemStop 4, so the whole
        // list goes to listCallback as a new list.
        int recommendItemStart = list.size() >= 0 ? 0 : list.size();
        int previewItemStart = (list.size() - recommendItemStart) >= 0 ? 0 : (list.size() - recommendItemStart);
        int previewItemStop = (list.size() - recommendItemStart - previewItemStart) > 0 ?
                (list.size() - recommendItemStart - previewItemStart) : 0;

        if(previewItemStart > 0) {
            List<Item> sortedList = new ArrayList<>();
            sortedList.addAll(list.subList(0, previewItemStart));
            Collections.reverse(sortedList);

            if(itemCallback!= null) {
                itemCallback.onItemsLoaded(sortedList);
            }
        }

        if(previewItemStop > 0) {
            List<Item> sortedList = new ArrayList<>();
            sortedList.addAll(list.subList(previewItemStart >= 0 ? previewItemStart : 0, list.size()));
            if (listCallback != null) {
                listCallback.onListLoaded(sortedList);
            }
        } else if((list.size() - recommendItemStart >= 0)
                && (list.size() -1 >= 0)
                && ((list.size() -1) > (list.size() - recommendItemStart))){
            List<Item> sortedList = list.subList(list.size() - recommendItemStart, list.size() - 1 );

            if (listCallback != null) {
                listCallback.onListLoaded(sortedList);
            }
        }
    }


    /**
     * Returns the same list object it was given after removing in place every non-null item whose
     * package is reported installed; null items stay. A null or empty list returns null.
     */
    private List<Item> filterInstalled(List<Item> itemList) {
        List<Item> filteredList = null;
        if(itemList != null && !itemList.isEmpty()) {
            filteredList = itemList;
            ListIterator<Item> iterator = itemList.listIterator();

            while (iterator.hasNext()) {
                Item item = iterator.next();

                if (item != null && isInstalled(item)) {
                    iterator.remove();
                }
            }
        }

        return filteredList;
    }

    /**
     * A null item counts as installed.
     */
    private boolean isInstalled(Item item) {
        if(item == null) {
            return true;
        }
        return PackageUtils.isPackageInstalled(App.getAppContext(), item.pkgName);
    }

    /**
     * Only the callbacks are dropped; the singleton stays, and a later setCallbacks makes it
     * usable again.
     */
    public void release() {
        listCallback = null;
        itemCallback = null;
    }


    static final class InstanceHolder {
        private static ReportManager instance = new ReportManager();

        private InstanceHolder(){}
    }
}
