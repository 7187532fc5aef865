package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When a user's notes were last synchronised with the server, one row per user. Clearing the row
 * makes the next synchronisation start from the beginning.
 */
@DatabaseTable(tableName = "user_note_sync_time")
public class UserNoteSyncTime {

    @DatabaseField(columnName = "user_id", id = true)
    private Long userId;

    /** epoch milliseconds */
    @DatabaseField(columnName = "sync_time")
    private Long syncTime;

    public UserNoteSyncTime() {
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(Long syncTime) {
        this.syncTime = syncTime;
    }
}
