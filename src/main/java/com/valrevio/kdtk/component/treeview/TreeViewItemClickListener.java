package com.valrevio.kdtk.component.treeview;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens and closes the rows of a channel tree; a row without children is handed to the delegate.
 * headerCount is the number of header rows the list shows before the tree.
 */
public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Hears the clicks on the tree's leaves and each change of which rows are open.
     */
    public interface TreeViewItemClickDelegate {
        void onLeafItemClick(Long cId, String cName);

        void channelTreeStateChange(List<ChannelTreeElement> elements);
    }

    private final TreeViewAdapter adapter;
    private final int headerCount;
    private TreeViewItemClickDelegate delegate;

    public TreeViewItemClickListener(TreeViewAdapter adapter, int headerCount) {
        this.adapter = adapter;
        this.headerCount = headerCount;
    }

    public void setDelegate(TreeViewItemClickDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - headerCount;
        List<ChannelTreeElement> elements = adapter.getElements();
        if (index < 0 || index >= elements.size()) {
            return;
        }
        ChannelTreeElement element = elements.get(index);
        if (!element.isHasChildren()) {
            if (delegate != null) {
                delegate.onLeafItemClick(element.getId(), element.getName());
            }
            return;
        }
        if (element.isExpanded()) {
            collapse(elements, index);
        } else {
            expand(elements, index);
        }
        adapter.notifyDataSetChanged();
        if (delegate != null) {
            delegate.channelTreeStateChange(adapter.getElementsData());
        }
    }

    /**
     * Takes out the rows below the element that sit deeper than it.
     */
    private void collapse(List<ChannelTreeElement> elements, int index) {
        ChannelTreeElement element = elements.get(index);
        element.setExpanded(false);
        while (index + 1 < elements.size() && elements.get(index + 1).getLevel() > element.getLevel()) {
            elements.remove(index + 1);
        }
    }

    /**
     * Puts the element's children after it, and under each child that is open its own children.
     */
    private void expand(List<ChannelTreeElement> elements, int index) {
        ChannelTreeElement element = elements.get(index);
        element.setExpanded(true);
        List<ChannelTreeElement> shown = new ArrayList<ChannelTreeElement>();
        addOpenChildren(element, shown);
        elements.addAll(index + 1, shown);
    }

    private void addOpenChildren(ChannelTreeElement element, List<ChannelTreeElement> shown) {
        if (element.getId() == null) {
            return;
        }
        for (ChannelTreeElement each : adapter.getElementsData()) {
            if (element.getId().equals(each.getParentId()) && each.getLevel() > element.getLevel()) {
                shown.add(each);
                if (each.isHasChildren() && each.isExpanded()) {
                    addOpenChildren(each, shown);
                }
            }
        }
    }
}
