package com.valrevio.zzm.bookdetail;

import com.valrevio.zzm.bookdetail.view.BookDetailHeaderCoverView;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the cover colour of each book seen in this run, so a book's detail page opens on its
 * colour at once the next time (BookDetailHeaderCoverView reads it before the cover loads).
 */
public class SwatchHelper implements BookDetailHeaderCoverView.SwatchDelegate {

    /**
     * getSwatchColor's answer when no colour is kept for the book.
     */
    public static final int NO_COLOR = -1;

    private static final Map<Long, Integer> COLORS = new HashMap<Long, Integer>();

    private final Long bookId;

    public SwatchHelper(Long bookId) {
        this.bookId = bookId;
    }

    @Override
    public int getSwatchColor() {
        synchronized (COLORS) {
            Integer color = bookId == null ? null : COLORS.get(bookId);
            return color == null ? NO_COLOR : color;
        }
    }

    @Override
    public void storeSwatchColor(int swatchColor) {
        if (bookId == null) {
            return;
        }
        synchronized (COLORS) {
            COLORS.put(bookId, swatchColor);
        }
    }

    /**
     * Told the colour the page's bars take (the status and navigation bars of the host).
     */
    public interface TintListener {
        void onTintChanged(int swatchColor);
    }
}
