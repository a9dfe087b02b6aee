/*
 * Receives a click or long click on a row with its view, position and data.
 */
package com.ixvonix.lib;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T item);
    void onItemLongClick(View view, int position, T item);
}
