package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A tag a user has put on a note. UserNote keeps its own tags out of its table; they are stored
 * here, one row per note and tag (noteLocalId the note's local id), so the tags a user has are the
 * distinct tags of the user's rows.
 */
@DatabaseTable(tableName = "note_tag")
public class NoteTag {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(columnName = "user_id")
    private Long userId;

    @DatabaseField
    private String tag;

    @DatabaseField(columnName = "note_local_id")
    private Long noteLocalId;

    public NoteTag() {
    }

    public NoteTag(Long userId, String tag) {
        this.userId = userId;
        this.tag = tag;
    }

    public NoteTag(Long userId, String tag, Long noteLocalId) {
        this.userId = userId;
        this.tag = tag;
        this.noteLocalId = noteLocalId;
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

    public Long getNoteLocalId() {
        return noteLocalId;
    }

    public void setNoteLocalId(Long noteLocalId) {
        this.noteLocalId = noteLocalId;
    }
}
