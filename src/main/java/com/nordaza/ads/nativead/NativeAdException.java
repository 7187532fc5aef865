/*
 * Checked exception the native ad getters throw for missing content.
 */
package com.nordaza.ads.nativead;

/**
 * 原生广告内容尚不可用（未加载或缺少该项）
 */
public class NativeAdException extends Exception {

    public NativeAdException(String message) {
        super(message);
    }
}
