package com.valrevio.kdtk.dialog;

/**
 * Told which option of an OptionDialog was picked, by its position in the list.
 */
public interface OnOptionListener {

    void onOption(int position);
}
