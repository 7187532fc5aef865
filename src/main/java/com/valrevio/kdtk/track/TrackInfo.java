package com.valrevio.kdtk.track;

import java.io.Serializable;

/**
 * What a screen reports of itself when its showing is tracked: the page (its class name) and the
 * entity it shows (a plan, a book, ...; 0 for none).
 */
public class TrackInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String page;
    private final long entityId;

    public TrackInfo(String page, long entityId) {
        this.page = page;
        this.entityId = entityId;
    }

    public String getPage() {
        return page;
    }

    public long getEntityId() {
        return entityId;
    }
}
