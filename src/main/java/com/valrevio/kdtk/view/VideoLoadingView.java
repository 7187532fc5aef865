/*
 * Loading overlay whose single tip line shows either a fixed live-loading message or a formatted
 * download speed.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;

public class VideoLoadingView extends BaseButtonView {

    private TextView tipText;

    public VideoLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoLoadingView(Context context) {
        super(context);
    }

    @Override
    protected void initView(final Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_video_loading, this);
        tipText = (TextView) findViewById(R.id.tvTip);
    }

    public void renderForLive() {
        tipText.setText(R.string.live_loading_now);
    }

    /**
     * The speed line shows only for sources that are not local files and have a speed above 0; a
     * local file, or a speed of 0 or below, hides the tip.
     */
    public void render(long speed, boolean isLocalFile) {
        if (!isLocalFile && speed > 0l) {
            tipText.setVisibility(VISIBLE);
            tipText.setText(UiUtils.getString(R.string.speed_second, UiUtils.formatFileSize(speed)));
        } else {
            tipText.setVisibility(GONE);
        }
    }

}
