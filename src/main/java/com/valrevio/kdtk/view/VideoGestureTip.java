/*
 * Draws a centered gesture tip for the video player: an icon, a line of text and, when progress is
 * shown, a seek bar. render shows plain text and hides the bar, while renderProgress shows the bar
 * with a "start / total" text whose start part is colored. renderOrientation resizes the container
 * from sizes computed once in initView and reads the current orientation each time, so it must run
 * again for the size to follow a new orientation.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;

public class VideoGestureTip extends BaseButtonView {

    private ImageView icon;
    private TextView textView;
    private SeekBar progressBar;
    private View rootContainer;

    private int portraitWidth;
    private int portraitHeight;
    private int landscapeWidth;
    private int landscapeHeight;

    public VideoGestureTip(Context context) {
        super(context);
    }

    public VideoGestureTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoGestureTip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);

        View.inflate(context, R.layout.view_gesture_tip, this);
        icon = (ImageView) findViewById(R.id.iv_icon);
        textView = (TextView) findViewById(R.id.tv_text);
        progressBar = (SeekBar) findViewById(R.id.bar_progress);
        rootContainer = findViewById(R.id.root_container);

        portraitWidth = UiUtils.d2p(144);
        portraitHeight = UiUtils.d2p(74);

        landscapeWidth = UiUtils.d2p(190);
        landscapeHeight = UiUtils.d2p(98);

    }

    /**
     * Replaces the view's layout params outright, so any margins or weight set in the layout file
     * are dropped.
     */
    private void setViewSize(View view, int w, int h) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        view.setLayoutParams(params);
    }

    /**
     * The chosen height is only a minimum while the params height is WRAP_CONTENT, so content can
     * still grow the tip. The bar fills the width in portrait and takes UiUtils.d2p(130) in
     * landscape.
     */
    public void renderOrientation() {
        boolean isPortrait = Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation;
        int width, height;
        if (isPortrait) {
            width = portraitWidth;
            height = portraitHeight;
            ((LinearLayout.LayoutParams) progressBar.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            width = landscapeWidth;
            height = landscapeHeight;
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) progressBar.getLayoutParams());
            params.width = UiUtils.d2p(130);
        }
        rootContainer.setMinimumHeight(height);
        setViewSize(rootContainer, width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A resId of 0 leaves the previous icon in place.
     */
    public void render(CharSequence charSequence, int resId) {
        progressBar.setVisibility(GONE);
        textView.setText(charSequence);
        if (resId != 0) {
            icon.setImageResource(resId);
        }
    }

    public void renderProgress(int progress, int total, String totalText, int resId) {
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(progress);
        progressBar.setMax(total);
        String mVideoStart = UiUtils.length2Time(progress);
        textView.setText(buildProgressText(mVideoStart, totalText));
        if (resId != 0) {
            icon.setImageResource(resId);
        }
    }

    /**
     * The start string is colored video_blue and everything after it, from the space before the
     * slash onward, white. With a 5-character start string, indices 0 to 5 are blue and 5 to the
     * end are white.
     */
    private SpannableString buildProgressText(String mVideoStart, String total) {
        int end = mVideoStart.length();
        int blueColor = getResources().getColor(R.color.video_blue);
        SpannableString span = new SpannableString(mVideoStart + " / " + total);
        span.setSpan(new ForegroundColorSpan(blueColor), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.WHITE), end, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
