package com.nordaza.ads.video.core;

/**
 * 视频播放窗口上各控件的事件
 */
public interface VideoClickListener extends WebViewListener {

    /** 封面上的播放按钮 */
    void onPlayClick();

    /** 加载失败后的重试按钮 */
    void onRetryClick();

    /** 视频画面被按下 */
    void onVideoTouched();

    /** 视频已准备好，开始播放 */
    void onVideoPrepared();

    /** 右上角提示文字（可跳过时为“跳过广告”） */
    void onHintClicked();

    /** 全屏/缩小按钮 */
    void onScaleClicked();

    /** 下载按钮 */
    void onDownloadClicked();

    /** 关闭按钮 */
    void onCloseClicked();
}
