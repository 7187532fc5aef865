package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Last playback position of a resource, one row per resource id, so createOrUpdate replaces the
 * previous position.
 */
@DatabaseTable(tableName = "PlaybackProgress")
public class PlaybackProgress {

    @DatabaseField(id = true)
    private Long resourceId;

    /** position in milliseconds */
    @DatabaseField
    private long position;

    public PlaybackProgress() {
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
