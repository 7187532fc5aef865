package com.valrevio.qr;

/**
 * Another name for {@link QrCodeUtils}, the same members.
 */
public class QRCodeResultHelper extends QrCodeUtils {

    private QRCodeResultHelper() {
    }
}
