package com.valrevio.qr;

/**
 * Another name for {@link QrCodeUtils}, the same members.
 */
public class QRCodeHelper extends QrCodeUtils {

    private QRCodeHelper() {
    }
}
