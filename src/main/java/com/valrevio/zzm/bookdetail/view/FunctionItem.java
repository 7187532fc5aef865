package com.valrevio.zzm.bookdetail.view;

import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.ClickReadDTO;

/**
 * One cell of BookDetailFunctionView's grid: the book's resources or its click-read package, with
 * how it is paid for (authType/authVal as BookDTO and ClickReadDTO hold them) and whether the user
 * has it.
 */
public class FunctionItem {

    private final Long id;
    private final boolean bookResource;
    private final Integer authType;
    private final String authVal;
    private boolean bought;

    /**
     * The book's resources.
     */
    public FunctionItem(BookDTO bookDTO) {
        this.id = bookDTO.getId();
        this.bookResource = true;
        this.authType = bookDTO.getAuthType();
        this.authVal = bookDTO.getAuthVal();
        this.bought = BookDTO.BOOK_AUTH_USERAUTHVAL_BUYED.equals(bookDTO.getUserAuthVal());
    }

    /**
     * The book's click-read package.
     */
    public FunctionItem(ClickReadDTO clickReadDTO) {
        this.id = clickReadDTO.getId();
        this.bookResource = false;
        this.authType = clickReadDTO.getAuthType();
        this.authVal = clickReadDTO.getAuthVal();
        this.bought = false;
    }

    public Long getId() {
        return id;
    }

    /**
     * True for the book's resources, false for the click-read package.
     */
    public boolean isBookResource() {
        return bookResource;
    }

    public Integer getAuthType() {
        return authType;
    }

    public String getAuthVal() {
        return authVal;
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }
}
