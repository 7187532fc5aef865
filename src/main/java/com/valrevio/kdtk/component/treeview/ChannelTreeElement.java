package com.valrevio.kdtk.component.treeview;

import java.io.Serializable;

/**
 * One row of a channel (knowledge area) tree: the channel, how deep it sits, its parent, whether
 * it has children and is open; for a report also how many of its items there were and how many
 * were right.
 */
public class ChannelTreeElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private int level;
    private Long parentId;
    private boolean hasChildren;
    private boolean expanded;
    private int totalCount;
    private int rightCount;

    public ChannelTreeElement() {
    }

    public ChannelTreeElement(Long id, String name, int level, Long parentId, boolean hasChildren, boolean expanded) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.parentId = parentId;
        this.hasChildren = hasChildren;
        this.expanded = expanded;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }
}
