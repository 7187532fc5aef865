package com.valrevio.kdtk.component.treeview;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens and closes the rows of a channel tree; a row without children is handed to the delegate.
 * In mode 1 (ChannelView.MODE_ALTERNATE) opening a row closes the other open rows beside it, so
 * one branch shows at a time; in mode 0 rows open and close on their own.
 */
public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Hears the clicks on the tree's leaves and each change of which rows are open.
     */
    public interface TreeViewItemClickDelegate {
        void onLeafItemClick(Long cId, String cName);

        void channelTreeStateChange(List<ChannelTreeElement> elements);
    }

    public static final int MODE_ALTERNATE = 1;

    private final TreeViewAdapter adapter;
    private final int mode;
    private TreeViewItemClickDelegate delegate;

    public TreeViewItemClickListener(TreeViewAdapter adapter, int mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    public void setDelegate(TreeViewItemClickDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - (parent instanceof android.widget.ListView
                ? ((android.widget.ListView) parent).getHeaderViewsCount() : 0);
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
            if (mode == MODE_ALTERNATE) {
                index = collapseSiblings(elements, index);
            }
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
     * Closes the open rows at the element's level under the same parent; answers where the
     * element stands then.
     */
    private int collapseSiblings(List<ChannelTreeElement> elements, int index) {
        ChannelTreeElement element = elements.get(index);
        for (int i = 0; i < elements.size(); i++) {
            ChannelTreeElement other = elements.get(i);
            boolean sibling = other != element && other.getLevel() == element.getLevel()
                    && (other.getParentId() == null ? element.getParentId() == null
                    : other.getParentId().equals(element.getParentId()));
            if (sibling && other.isExpanded()) {
                collapse(elements, i);
            }
        }
        return elements.indexOf(element);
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
