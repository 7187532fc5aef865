package com.valrevio.kdtk.ormlite;

/**
 * Receives the result of a local database query that runs off the caller's thread.
 */
public interface ResultCallback<T> {

    void onQueryResult(T result);
}
