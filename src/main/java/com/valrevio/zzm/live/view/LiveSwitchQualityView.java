/*
 * Overlay shown while a live stream changes quality. switchStart puts a captured frame behind a
 * "switching" message. switchEnd swaps in a success message and queues a hide 3 seconds later
 * through the handler, and dismiss hides at once. switching is true from switchStart until dismiss
 * or the delayed hide, and quality carries the target name from switchStart to switchEnd. The view
 * is its own Handler.Callback.
 */
package com.valrevio.zzm.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.tools.SafeHandler;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.SpanUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseCustomView;

/**
 * 直播中切换清晰度
 */
public class LiveSwitchQualityView extends BaseCustomView implements Handler.Callback {
    private ImageView bgImage;
    private TextView qualityText;
    /**
     * Id of the delayed hide message. Every method that schedules or hides removes pending copies
     * first, so at most one is queued.
     */
    private static final int MSG_DISMISS = 101;
    private SafeHandler handler;
    private String quality;
    private boolean switching;

    public LiveSwitchQualityView(Context context) {
        super(context);
    }

    public LiveSwitchQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveSwitchQualityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_live_switch_quality, this);
        bgImage = (ImageView) findViewById(R.id.iv_bg_img);
        qualityText = (TextView) findViewById(R.id.tv_what_quality);

        // The handler uses this view as its callback, so MSG_DISMISS arrives in handleMessage.
        handler = new SafeHandler(this);
    }

    /**
     * 开始切换清晰度
     * 须要在主线程中使用
     *
     * @param bitmap 当前播放的图片
     * @param quality 需要切换至的清晰度
     */
    public void switchStart(Bitmap bitmap, String quality) {
        setVisibility(View.VISIBLE);
        bgImage.setVisibility(View.VISIBLE);
        if (bitmap != null) bgImage.setImageBitmap(bitmap);
        qualityText.setText(buildSwitchText(quality, true));
        this.quality = quality;
        switching = true;
        // Removes any hide still pending from an earlier switchEnd, so it cannot hide this new
        // overlay partway through the switch.
        handler.removeMessages(MSG_DISMISS);
    }

    /**
     * 切换结束
     * 须要在主线程中使用
     */
    public void switchEnd() {
        setVisibility(View.VISIBLE);
        // quality is null before any switchStart; in that case the text stays as it was.
        if (!TextUtils.isEmpty(quality))
            qualityText.setText(buildSwitchText(quality, false));
        bgImage.setImageBitmap(null);
        bgImage.setVisibility(GONE);
        /// 延迟3秒消失
        handler.removeMessages(MSG_DISMISS);
        // Example: switchEnd at t=0 and again at t=2s cancels the first message, so the overlay
        // hides at t=5s.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_DISMISS), 3000);
    }

    public void dismiss() {
        setVisibility(GONE);
        bgImage.setImageBitmap(null);
        bgImage.setVisibility(GONE);
        handler.removeMessages(MSG_DISMISS);
        switching = false;
    }

    public boolean isSwitchQuality() {
        return switching;
    }

    /**
     * Cancels the pending hide without changing visibility or switching.
     */
    public void removeMessages() {
        handler.removeMessages(MSG_DISMISS);
    }

    /**
     * The whole quality name is coloured, and quality must be non-null because its length is read.
     * The start text puts the name first; the end text wraps it in the success sentence.
     */
    private SpannableStringBuilder buildSwitchText(String quality, boolean isStart) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString span = SpanUtil.getForegroundColorSpan(
                AndroidBase.getBaseContext(), quality, 0, quality.length(), UiUtils.getColor(R.color.color_3ceefe));
        if (isStart) {
            builder.append(span);
            builder.append("切换中，请稍候...");
        } else {
            builder.append("已成功切换到");
            builder.append(span);
            builder.append("模式");
        }
        return builder;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_DISMISS:
                setVisibility(GONE);
                switching = false;
                break;
        }
        // Returns false after handling; this return value is what the Handler reads to decide
        // whether the message was consumed.
        return false;
    }
}
