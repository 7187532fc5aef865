package com.nordaza.ads.commonlib.callback;

/**
 * 广告落地页关闭回调
 */
public interface BrowserAdCallback {

    /**
     * 落地页被关闭
     */
    void onClose();
}
