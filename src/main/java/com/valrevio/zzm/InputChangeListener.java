package com.valrevio.zzm;

/**
 * Told whenever the text of an input item (account, password) changes.
 */
public interface InputChangeListener {

    void onInputChange();
}
