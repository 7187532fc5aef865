package com.valrevio.zzm.note;

/**
 * Told, on the main thread, that a synchronisation of the notes with the server has ended
 * (whether or not the server could be reached).
 */
public interface NoteSyncCallback {
    void onNoteSyncResultCallback();
}
