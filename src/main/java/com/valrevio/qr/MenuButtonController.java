package com.valrevio.qr;

/**
 * The menu button of a code's result page, as its content may change it: its text and icon, and
 * whether it shows.
 */
public interface MenuButtonController {

    /**
     * The button's text (empty for an icon alone) and the icon to its left (0 for none).
     */
    void changeMenuButton(String title, int drawableLeft);

    void setMenuButtonVisible(boolean visible);
}
