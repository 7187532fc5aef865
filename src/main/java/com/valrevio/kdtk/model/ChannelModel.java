package com.valrevio.kdtk.model;

import com.yt.ytdeep.client.dto.Progress;
import com.valrevio.kdtk.component.treeview.ChannelTreeElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rows of a channel (knowledge area) tree as a ChannelView shows them, built from the
 * progress of the channels (each Progress names its channel, its parent and what counts under
 * it). elementsData holds every row in tree order, elements the rows that show (the roots and the
 * children of open rows); both lists stay the same objects for the model's life, so an adapter
 * given them sees every change.
 * <p>
 * The type is the tree's kind (the item layout and the tips depend on it): 1 the home tree,
 * 3 favourite exam items, 4 favourite knowledge points, 5 mistakes; 2, 6 and 7 other lists of the
 * user's.
 */
public class ChannelModel {

    public static final int TYPE_HOME = 1;
    public static final int TYPE_FAV_EXAMITEM = 3;
    public static final int TYPE_FAV_KNOWLEDGE = 4;
    public static final int TYPE_MISTAKE = 5;

    private final int type;
    private final List<ChannelTreeElement> elements = new ArrayList<ChannelTreeElement>();
    private final List<ChannelTreeElement> elementsData = new ArrayList<ChannelTreeElement>();

    public ChannelModel(int type) {
        this.type = type;
    }

    /**
     * The name under which the tree state of a screen's tree kind is kept (see ChannelTreeCache).
     */
    public static String genResultType(Class<?> screen, int type) {
        return screen.getSimpleName() + "_" + type;
    }

    public int getType() {
        return type;
    }

    public List<ChannelTreeElement> getElements() {
        return elements;
    }

    public List<ChannelTreeElement> getElementsData() {
        return elementsData;
    }

    public boolean hasContent() {
        return !elementsData.isEmpty();
    }

    public String getNoChannelTip() {
        return "请先选择科目";
    }

    public String getNoContentTip() {
        switch (type) {
            case TYPE_FAV_EXAMITEM:
                return "还没有收藏的试题";
            case TYPE_FAV_KNOWLEDGE:
                return "还没有收藏的知识点";
            case TYPE_MISTAKE:
                return "还没有错题";
            default:
                return "暂无内容";
        }
    }

    /**
     * Builds the rows from the progress by channel id: a channel shows when something counts
     * under it; rows whose ids are in expandedIds start open.
     */
    public void build(Map<String, Progress> proMap, Set<Long> expandedIds) {
        elements.clear();
        elementsData.clear();
        if (proMap == null) {
            return;
        }
        final Map<Long, Progress> byId = new HashMap<Long, Progress>();
        for (Map.Entry<String, Progress> entry : proMap.entrySet()) {
            Progress progress = entry.getValue();
            if (progress == null || progress.getNum() == null || progress.getNum() <= 0) {
                continue;
            }
            Long id = progress.getChannelId();
            if (id == null) {
                try {
                    id = Long.valueOf(entry.getKey());
                } catch (NumberFormatException e) {
                    continue;
                }
            }
            byId.put(id, progress);
        }
        Map<Long, List<Long>> children = new HashMap<Long, List<Long>>();
        List<Long> roots = new ArrayList<Long>();
        for (Map.Entry<Long, Progress> entry : byId.entrySet()) {
            Long pid = entry.getValue().getPid();
            if (pid == null || !byId.containsKey(pid)) {
                roots.add(entry.getKey());
            } else {
                List<Long> list = children.get(pid);
                if (list == null) {
                    list = new ArrayList<Long>();
                    children.put(pid, list);
                }
                list.add(entry.getKey());
            }
        }
        Comparator<Long> byIdOrder = new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return a.compareTo(b);
            }
        };
        Collections.sort(roots, byIdOrder);
        for (List<Long> list : children.values()) {
            Collections.sort(list, byIdOrder);
        }
        for (Long root : roots) {
            addRow(root, null, 0, byId, children, expandedIds, true);
        }
    }

    private void addRow(Long id, Long parentId, int level, Map<Long, Progress> byId, Map<Long, List<Long>> children,
                        Set<Long> expandedIds, boolean shown) {
        Progress progress = byId.get(id);
        List<Long> kids = children.get(id);
        boolean hasChildren = kids != null && !kids.isEmpty();
        boolean expanded = hasChildren && expandedIds != null && expandedIds.contains(id);
        ChannelTreeElement element = new ChannelTreeElement(id, progress.getName(), level, parentId, hasChildren, expanded);
        element.setTotalCount(progress.getTotal() == null ? progress.getNum() : progress.getTotal());
        element.setRightCount(progress.getNum());
        elementsData.add(element);
        if (shown) {
            elements.add(element);
        }
        if (hasChildren) {
            for (Long kid : kids) {
                addRow(kid, id, level + 1, byId, children, expandedIds, shown && expanded);
            }
        }
    }

    /**
     * Takes the channel's row and the rows under it out of the tree (nothing is left under it,
     * say all its favourites were taken back); what counted under it no longer counts for the rows
     * above, and a row above with nothing left goes too.
     */
    public void delItems(Long channelId) {
        ChannelTreeElement element = find(channelId);
        if (element == null) {
            return;
        }
        int removedCount = element.getRightCount();
        removeSubtree(element);
        Long parentId = element.getParentId();
        while (parentId != null) {
            ChannelTreeElement parent = find(parentId);
            if (parent == null) {
                break;
            }
            parent.setRightCount(Math.max(0, parent.getRightCount() - removedCount));
            parent.setTotalCount(Math.max(parent.getRightCount(), parent.getTotalCount() - removedCount));
            Long next = parent.getParentId();
            if (parent.getRightCount() == 0) {
                removeSubtree(parent);
            }
            parentId = next;
        }
    }

    private ChannelTreeElement find(Long id) {
        if (id == null) {
            return null;
        }
        for (ChannelTreeElement each : elementsData) {
            if (id.equals(each.getId())) {
                return each;
            }
        }
        return null;
    }

    private List<ChannelTreeElement> childrenOf(Long id) {
        List<ChannelTreeElement> kids = new ArrayList<ChannelTreeElement>();
        for (ChannelTreeElement each : elementsData) {
            if (id != null && id.equals(each.getParentId())) {
                kids.add(each);
            }
        }
        return kids;
    }

    private void removeSubtree(ChannelTreeElement element) {
        Collection<ChannelTreeElement> gone = new ArrayList<ChannelTreeElement>();
        collect(element, gone);
        elementsData.removeAll(gone);
        elements.removeAll(gone);
        ChannelTreeElement parent = find(element.getParentId());
        if (parent != null && childrenOf(parent.getId()).isEmpty()) {
            parent.setHasChildren(false);
            parent.setExpanded(false);
        }
    }

    private void collect(ChannelTreeElement element, Collection<ChannelTreeElement> into) {
        into.add(element);
        for (ChannelTreeElement kid : childrenOf(element.getId())) {
            collect(kid, into);
        }
    }
}
