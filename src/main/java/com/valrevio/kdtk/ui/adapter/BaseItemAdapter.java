package com.valrevio.kdtk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items of type T. A subclass makes an item's view (createItemView,
 * or createView when the view depends on the position) and fills it for a position
 * (bindItemView or bindView); the view is made once and refilled as the list scrolls. Without
 * them an item shows as its text.
 */
public class BaseItemAdapter<T> extends BaseAdapter {

    private final List<T> itemList = new ArrayList<T>();

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public T getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The adapter's own list of items.
     */
    public List<T> getItemList() {
        return itemList;
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    public void appendItems(List<T> items) {
        appendItems(items, true);
    }

    /**
     * Adds the items at the end; notify false leaves notifyDataSetChanged to the caller.
     */
    public void appendItems(List<T> items, boolean notify) {
        if (items != null) {
            itemList.addAll(items);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts the item at the index; the caller calls notifyDataSetChanged.
     */
    public void appendItems(int index, T item) {
        itemList.add(index, item);
    }

    public void appendItem(T item) {
        itemList.add(item);
        notifyDataSetChanged();
    }

    public void appendItem(T item, int index) {
        itemList.add(index, item);
        notifyDataSetChanged();
    }

    /**
     * Removes the item; the caller calls notifyDataSetChanged.
     */
    public void removeItem(T item) {
        itemList.remove(item);
    }

    public void removeItem(int position) {
        itemList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createView(parent.getContext(), position);
        }
        bindView(position, view);
        return view;
    }

    protected View createView(Context context, int position) {
        return createView(context);
    }

    protected View createView(Context context) {
        return createItemView(context);
    }

    protected View createItemView(Context context) {
        return new TextView(context);
    }

    protected void bindView(int position, View view) {
        bindItemView(position, view);
    }

    protected void bindItemView(int position, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setText(String.valueOf(getItem(position)));
        }
    }
}
