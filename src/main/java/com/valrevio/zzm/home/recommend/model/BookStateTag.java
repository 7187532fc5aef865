package com.valrevio.zzm.home.recommend.model;

/**
 * What a BuyStateView shows the state of: the book and whether it is a click-read book. Kept as
 * the view's tag.
 */
public class BookStateTag {

    private final Long bookId;
    private final boolean clickRead;

    public BookStateTag(Long bookId, boolean clickRead) {
        this.bookId = bookId;
        this.clickRead = clickRead;
    }

    public Long getBookId() {
        return bookId;
    }

    public boolean isClickRead() {
        return clickRead;
    }
}
