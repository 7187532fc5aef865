package com.valrevio.zzm.lib.ar;

/**
 * Told when the check of the user's AR books (BookUpdateManager.checkBookUpdate) starts and when
 * it has ended; the AR scanner syncs its book once the check is over.
 */
public interface ARBookScannerListener {

    void onARBookScannerStarted();

    void onARBookScannerStopped();
}
