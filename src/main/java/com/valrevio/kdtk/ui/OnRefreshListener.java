package com.valrevio.kdtk.ui;

/**
 * What a RefreshListView asks for: onRefresh when pulled down at its top, onLoadMoring when
 * scrolled to its end. The list waits (shows it is busy) until onRefreshFinish() is called on it.
 */
public interface OnRefreshListener {

    void onRefresh();

    void onLoadMoring();
}
