package com.valrevio.zzm.home.bookshelf.book;

/**
 * Switching the book the shelf pages show. The host tells through its delegate whether a tap on a
 * book only switches to it (true) rather than opening it.
 */
public class BookSwitcher {

    public interface BookSwitchDelegate {
        boolean isSwitchBook();
    }

    private BookSwitcher() {
    }
}
