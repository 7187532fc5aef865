package com.valrevio.qr;

/**
 * Told how the lookup of a scanned code ended (QrCodeUtils.startResultActivityByQRCode): onSuccess
 * once its page has been opened, onFail when the code could not be looked up.
 */
public interface QRResultCallback {

    void onSuccess();

    void onFail();
}
