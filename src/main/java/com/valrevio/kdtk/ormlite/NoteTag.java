package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tag a user has used on notes. UserNote keeps its own tags out of its table; the tags a user
 * has are stored here, one row per user and tag.
 */
@DatabaseTable(tableName = "note_tag")
public class NoteTag {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(columnName = "user_id")
    private Long userId;

    @DatabaseField
    private String tag;

    public NoteTag() {
    }

    public NoteTag(Long userId, String tag) {
        this.userId = userId;
        this.tag = tag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
