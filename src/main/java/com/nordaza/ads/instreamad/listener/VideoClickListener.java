package com.nordaza.ads.instreamad.listener;

/**
 * 贴片视频视图的事件
 */
public interface VideoClickListener {

    /**
     * 视频或倒计时圆环被按下
     */
    void onTouchDown();

    /**
     * 视频已准备好，开始播放
     */
    void onPrepared();
}
