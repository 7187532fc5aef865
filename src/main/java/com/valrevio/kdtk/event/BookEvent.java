package com.valrevio.kdtk.event;

/**
 * Posted when a push message or a screen concerns one book.
 */
public class BookEvent {

    public long bookId;

    public BookEvent(long bookId) {
        this.bookId = bookId;
    }
}
