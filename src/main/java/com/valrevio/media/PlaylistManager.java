package com.valrevio.media;

import java.util.ArrayList;
import java.util.List;

/**
 * A player's list and the place in it. Moving past either end stays at that end; an empty list
 * has no current item.
 */
public class PlaylistManager {

    private List<MediaItem> items = new ArrayList<MediaItem>();
    private int index;

    /**
     * Takes the list (not a copy) and starts at its first item.
     */
    public synchronized void setItems(List<MediaItem> items) {
        this.items = items != null ? items : new ArrayList<MediaItem>();
        index = 0;
    }

    public synchronized List<MediaItem> getItems() {
        return items;
    }

    public synchronized MediaItem current() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public synchronized int currentIndex() {
        return index;
    }

    /**
     * Moves to position i (kept within the list) and answers the item there.
     */
    public synchronized MediaItem moveToIndex(int i) {
        if (items.isEmpty()) {
            index = 0;
            return null;
        }
        index = Math.max(0, Math.min(i, items.size() - 1));
        return items.get(index);
    }

    /**
     * Moves to the item equal to item; null (and no move) when the list lacks it.
     */
    public synchronized MediaItem moveToItem(MediaItem item) {
        int i = items.indexOf(item);
        if (i < 0) {
            return null;
        }
        index = i;
        return items.get(i);
    }

    public synchronized MediaItem next() {
        return moveToIndex(index + 1);
    }

    public synchronized MediaItem previous() {
        return moveToIndex(index - 1);
    }

    public synchronized boolean hasNext() {
        return index < items.size() - 1;
    }

    public synchronized boolean hasPrevious() {
        return index > 0;
    }
}
