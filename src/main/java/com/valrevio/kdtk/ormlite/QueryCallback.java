package com.valrevio.kdtk.ormlite;

/**
 * Receives the result of a local database operation that runs off the caller's thread.
 */
public interface QueryCallback<T> {

    void onQueryResult(T result);
}
