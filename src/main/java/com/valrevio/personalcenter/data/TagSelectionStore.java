package com.valrevio.personalcenter.data;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ids of the interest tags the user has picked on the tag screen (ChooseTagActivity and its
 * TagFragment pages share it); the screen empties it when it closes.
 */
public class TagSelectionStore {

    private static TagSelectionStore instance;

    private final Set<Long> selectedIds = new LinkedHashSet<Long>();

    private TagSelectionStore() {
    }

    public static synchronized TagSelectionStore getInstance() {
        if (instance == null) {
            instance = new TagSelectionStore();
        }
        return instance;
    }

    /**
     * The picked ids, in the order they were picked; changes go straight into the store.
     */
    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    public void clear() {
        selectedIds.clear();
    }
}
