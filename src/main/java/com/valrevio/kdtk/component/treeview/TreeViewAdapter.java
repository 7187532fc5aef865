/*
 * Feeds a list view from the shown rows and draws each one: an indent by depth, an open or closed
 * arrow for rows with children, and a right/total score where there is one. The click listener
 * changes the shown list through getElements() and then calls notifyDataSetChanged().
 */
package com.valrevio.kdtk.component.treeview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.kdtk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a channel tree. elements are the rows that show, elementsData all rows; opening a
 * row (TreeViewItemClickListener) puts its children into elements after it.
 */
public class TreeViewAdapter extends BaseAdapter {

    private final List<ChannelTreeElement> elements;
    private final List<ChannelTreeElement> elementsData;
    private final LayoutInflater inflater;

    public TreeViewAdapter(List<ChannelTreeElement> elements, List<ChannelTreeElement> elementsData,
                           LayoutInflater inflater) {
        // Null lists become empty ones, so the getters and getCount() never give null.
        this.elements = elements == null ? new ArrayList<ChannelTreeElement>() : elements;
        this.elementsData = elementsData == null ? new ArrayList<ChannelTreeElement>() : elementsData;
        this.inflater = inflater;
    }

    public List<ChannelTreeElement> getElements() {
        return elements;
    }

    public List<ChannelTreeElement> getElementsData() {
        return elementsData;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public ChannelTreeElement getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = elements.get(position).getId();
        // Rows without an id fall back to their position.
        return id == null ? position : id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row keeps the values of another row, so everything below is set again for
        // each position.
        if (view == null) {
            view = inflater.inflate(R.layout.treeview_item, parent, false);
        }
        ChannelTreeElement element = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.tree_icon);
        TextView name = (TextView) view.findViewById(R.id.tree_name);
        TextView rate = (TextView) view.findViewById(R.id.tree_rate);
        // Each level is indented by 20dp more.
        int indent = Math.round(20 * view.getResources().getDisplayMetrics().density) * element.getLevel();
        // e.g. level 2 at density 2 gives 80 px; only the left padding changes.
        view.setPadding(indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        name.setText(element.getName());
        if (element.isHasChildren()) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(element.isExpanded() ? R.drawable.ic_tree_expanded : R.drawable.ic_tree_collapsed);
        } else {
            // INVISIBLE keeps the arrow's space, so names at one level start at the same place
            // with or without an arrow.
            icon.setVisibility(View.INVISIBLE);
        }
        // A zero total hides the score; otherwise it reads like 3/5.
        if (element.getTotalCount() > 0) {
            rate.setVisibility(View.VISIBLE);
            rate.setText(element.getRightCount() + "/" + element.getTotalCount());
        } else {
            rate.setVisibility(View.GONE);
        }
        return view;
    }
}
