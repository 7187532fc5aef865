package com.valrevio.kdtk.ui.adapter;

import java.util.List;

/**
 * A BaseItemAdapter whose items can be set at once: setItems(list) puts the list in place of the
 * items it had (the caller tells the list view with notifyDataSetChanged()).
 */
public class BaseListAdapter<T> extends BaseItemAdapter<T> {

    public void setItems(List<T> items) {
        getItemList().clear();
        appendItems(items, false);
    }
}
