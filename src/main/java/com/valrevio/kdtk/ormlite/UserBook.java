/*
 * Maps the user_book table through ORMLite, one row linking a user id to a book id under a row id
 * the database generates.
 */
package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A book on a user's shelf, one row per user and book.
 */
@DatabaseTable(tableName = "user_book")
public class UserBook {

    /**
     * Left null on a new object; the database assigns it when the row is first created.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(columnName = "user_id")
    private Long userId;

    @DatabaseField(columnName = "book_id")
    private Long bookId;

    public UserBook() {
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

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }
}
