package com.valrevio.kdtk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over items of type T for one list view. A subclass makes (or reuses) an item's view
 * in createItemView and fills it in bindItemView.
 */
public abstract class BaseAdapter2<T> extends BaseAdapter {

    protected final Context context;
    protected final AbsListView absListView;
    protected final List<T> items = new ArrayList<T>();

    public BaseAdapter2(Context context, AbsListView absListView) {
        this.context = context;
        this.absListView = absListView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows exactly these items.
     */
    public synchronized void setData(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the items at the end.
     */
    public synchronized void addData(List<T> data) {
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public synchronized void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View view = createItemView(convertView, position, item);
        bindItemView(view, position, item);
        return view;
    }

    /**
     * The item's view: convertView when it can be reused (it may be null), else a new one.
     */
    protected abstract View createItemView(View convertView, int position, T item);

    protected abstract void bindItemView(View itemView, int position, T item);
}
