/*
 * Shows a video error overlay in one of two states, a play-error panel or a no-network panel, and
 * forwards taps to a VideoErrorListener. setDecodeException stores whether the failure was a
 * decode error and picks the state from network availability. On the play-error panel, the ends of
 * two tip strings become clickable spans. The refresh span calls onChangePlayer for a decode error
 * and onRefresh otherwise, and the feedback span calls onFeedBack; the back button and the
 * tv_refresh view report onBack and onRefresh directly.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;

public class VideoErrorView extends RelativeLayout implements View.OnClickListener {
    private VideoErrorListener delegate;
    private ImageButton backButton;
    private TextView tvRefresh;
    private TextView tvFeedback;
    /**
     * Read when the refresh span is tapped, so it should be set through setDecodeException before
     * the play-error panel is shown.
     */
    private boolean decodeException;
    private TextView switchPlayerText;
    private View playErrorLayout;
    private View noNetworkLayout;

    public void setDecodeException(boolean decodeException, boolean availableNetwork) {
        this.decodeException = decodeException;
        if (availableNetwork) {
            renderPlayError();
        } else
            renderWithoutNetwork();
    }

    public VideoErrorListener getDelegate() {
        return delegate;
    }

    public void setDelegate(VideoErrorListener delegate) {
        this.delegate = delegate;
    }

    public VideoErrorView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public VideoErrorView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoErrorView(final Context context) {
        super(context);
        initViews(context);
    }

    /**
     * All three constructors call this, so the child fields exist before any render method runs.
     * The tv_refresh view has a different id from tvRefresh and always reports onRefresh, whatever
     * decodeException holds.
     */
    private void initViews(final Context context) {
        inflate(context, R.layout.view_video_error, this);
        tvRefresh = (TextView) findViewById(R.id.tvRefresh);
        tvFeedback = (TextView) findViewById(R.id.tvFeedback);
        backButton = (ImageButton) findViewById(R.id.ibBackError);
        switchPlayerText = (TextView) findViewById(R.id.tv_switch_player);
        playErrorLayout = findViewById(R.id.ll_play_error);
        noNetworkLayout = findViewById(R.id.ll_without_network);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (delegate != null)
                    delegate.onBack();
            }
        });
        findViewById(R.id.tv_refresh).setOnClickListener(this);
    }

    /**
     * The first span covers the last four characters of its tip. The second covers two characters,
     * from length minus 5 up to length minus 3, so the final three characters stay plain.
     */
    public void renderPlayError() {
        playErrorLayout.setVisibility(VISIBLE);
        noNetworkLayout.setVisibility(GONE);
        String tipStr = "播放失败，请点击刷新";
        applyClickableText(tipStr, tipStr.length() - 4, tipStr.length(), R.id.tvRefresh);
        tipStr = "如果问题仍未解决，请反馈给我们";
        applyClickableText(tipStr, tipStr.length() - 5, tipStr.length() - 3, R.id.tvFeedback);
    }

    public void renderWithoutNetwork() {
        noNetworkLayout.setVisibility(VISIBLE);
        playErrorLayout.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_refresh == v.getId()) {
            if (delegate != null) {
                delegate.onRefresh();
            }
        }
    }

    public void showOrHideSwitchPlayerTip(boolean isShow) {
        switchPlayerText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The click span and the color span share one range, so the tappable text is also the colored
     * text. LinkMovementMethod is needed for a ClickableSpan inside a TextView to receive taps. A
     * resId other than the two tip ids builds the text but shows it nowhere.
     */
    private void applyClickableText(String str, int start, int end, int resId) {
        SpannableString spanStr = new SpannableString(str);
        spanStr.setSpan(new ErrorClickSpan(resId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(
                new ForegroundColorSpan(0xFF00A0E9),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        if (R.id.tvRefresh == resId) {
            tvRefresh.setText(spanStr);
            tvRefresh.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (R.id.tvFeedback == resId) {
            tvFeedback.setText(spanStr);
            tvFeedback.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Remembers which tip it belongs to, so one span class can route to refresh, player change or
     * feedback.
     */
    class ErrorClickSpan extends ClickableSpan {

        int resId;

        public ErrorClickSpan(int resId) {
            this.resId = resId;
        }

        @Override
        public void onClick(View arg0) {
            if (delegate != null) {
                if (R.id.tvRefresh == resId) {
                    if (decodeException) {
                        delegate.onChangePlayer();
                    } else {
                        delegate.onRefresh();
                    }
                } else if (R.id.tvFeedback == resId) {
                    delegate.onFeedBack();
                }
            }
        }
    }

    public interface VideoErrorListener {
        void onRefresh();

        void onBack();

        void onFeedBack();

        void onChangePlayer();

    }
}
