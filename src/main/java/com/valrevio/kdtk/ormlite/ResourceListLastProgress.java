package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Where a user last was in a book's resource list: the group (chapter) and the child (item) in
 * it. Rows are looked up by user_id and book_id. child_position came in database version 13 with a
 * default of -1 and entity_id in version 14.
 */
@DatabaseTable(tableName = "resource_list_last_progress")
public class ResourceListLastProgress {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(columnName = "user_id")
    private long userId;

    @DatabaseField(columnName = "book_id")
    private long bookId;

    @DatabaseField(columnName = "group_position")
    private int groupPosition;

    @DatabaseField(columnName = "child_position", defaultValue = "-1")
    private int childPosition = -1;

    @DatabaseField(columnName = "entity_id")
    private Long entityId;

    public ResourceListLastProgress() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }
}
