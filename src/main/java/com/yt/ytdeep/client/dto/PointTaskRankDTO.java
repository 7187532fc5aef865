/*
 * Holds a points ranking: the ranked entries in list order, plus the current user's own entry kept
 * apart so it can be shown even when it is not in the list.
 */
package com.yt.ytdeep.client.dto;

import java.util.ArrayList;
import java.util.List;

public class PointTaskRankDTO {
    /**
     * Sized for 50 entries at the start. addItem appends without a null check, so after
     * setItems(null) it would throw.
     */
    private List<PointTaskRankItemDTO> items = new ArrayList<>(50);
    private PointTaskRankItemDTO currentUserItem;


    public void addItem(PointTaskRankItemDTO item) {
        this.items.add(item);
    }

    public List<PointTaskRankItemDTO> getItems() {
        return items;
    }

    public void setItems(List<PointTaskRankItemDTO> items) {
        this.items = items;
    }

    public PointTaskRankItemDTO getCurrentUserItem() {
        return currentUserItem;
    }

    public void setCurrentUserItem(PointTaskRankItemDTO currentUserItem) {
        this.currentUserItem = currentUserItem;
    }
}
