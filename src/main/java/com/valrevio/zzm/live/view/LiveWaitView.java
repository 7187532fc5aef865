/*
 * Pre-start screen of a live room, with a blurred cover, a countdown to the start time and a
 * subscribe button. renderPlayCutDown(Date, String) sets the target time and starts a one-second
 * tick. Each tick redraws the remaining time and queues the next one. When the time is reached,
 * the view hides and tells the listener the live has started. cancel stops the loop by setting the
 * cancelled flag and removing the queued tick.
 */
package com.valrevio.zzm.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrevio.tools.SafeHandler;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.ImageLoader2;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseCustomView;

import java.util.Date;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 直播间的状态
 */
public class LiveWaitView extends BaseCustomView {

    private ImageView coverImage;
    private Button subscriptionButton;
    private TextView cutDownText;
    private TextView statusText;

    /**
     * Start time in epoch ms. It stays 0 until a non-null date is given, so a first render without
     * a date treats the live as already started.
     */
    private long startTimeMillis;
    private static final int MSG_TICK = 101;
    private static final int CUT_DOWN_INTERVAL_MS = 1 * 1000;

    /**
     * Each tick calls renderPlayCutDown(), which queues the next tick itself, so the chain runs
     * until time runs out or cancel sets cancelled.
     */
    private SafeHandler timerHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean ret = false;
            if (cancelled) {
                ret =  false;
            } else {
                renderPlayCutDown();
                ret =  true;
            }
            return ret;
        }
    });
    private CutDownListener listener;
    private boolean cancelled = false;
    private boolean subLiveSuccess = false; // 是否订阅完成了

    public LiveWaitView(Context context) {
        super(context);
    }

    public LiveWaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveWaitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isSubLiveSuccess() {
        return subLiveSuccess;
    }

    public void setDelegate(CutDownListener liveWaitListener) {
        this.listener = liveWaitListener;
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_live_wait, this);
        coverImage = (ImageView) findViewById(R.id.iv_image);
        subscriptionButton = (Button) findViewById(R.id.btn_subscription);
        cutDownText = (TextView) findViewById(R.id.tv_cut_down);
        statusText = (TextView) findViewById(R.id.tv_live_status);
    }

    public void renderPlayCutDown(
            Date startDate, String coverImgUrl) {
        if (!TextUtils.isEmpty(coverImgUrl)) {
            // Blur radius 25 from the glide-transformations library, using Glide's shared bitmap
            // pool.
            ImageLoader2.loadImage(getContext(), coverImgUrl, coverImage, new BlurTransformation(getContext(), Glide.get(getContext()).getBitmapPool(), 25));
        }
        // A null date keeps the previous start time, so a call can change just the cover.
        if (startDate != null) {
            startTimeMillis = startDate.getTime();
        }
        cancelled = false;
        // Dropping any queued tick first keeps a single chain running; without this, repeated
        // calls would tick several times a second.
        timerHandler.removeMessages(MSG_TICK);
        statusText.setText(R.string.live_cut_down);
        renderPlayCutDown();
    }

    public void renderPlayCutDown() {
        // Example: with the start 90,500 ms away, the formatted gap is shown and another tick is
        // queued for 1,000 ms later. Once the gap is zero or negative, no tick is queued and the
        // loop ends by itself.
        long distance = startTimeMillis - System.currentTimeMillis();
        if (distance > 0) {
            setVisibility(View.VISIBLE);
            cutDownText.setText(UiUtils.formatCutDownTime(distance));
            timerHandler.sendMessageDelayed(timerHandler.obtainMessage(MSG_TICK), CUT_DOWN_INTERVAL_MS);
            if (null != listener) {
                listener.liveCutDown();
            }
        } else {
            setVisibility(View.GONE);
            if (null != listener) {
                listener.liveStart();
            }
        }
    }

    public Button getSubscriptionBtn() {
        return subscriptionButton;
    }

    /**
     * Shows the button disabled with the success text and records the result for isSubLiveSuccess;
     * nothing in this class resets it.
     */
    public void renderSubLiveSuccess() {
        subLiveSuccess = true;
        subscriptionButton.setVisibility(VISIBLE);
        subscriptionButton.setText(R.string.live_subscription_success);
        subscriptionButton.setEnabled(false);
    }

    /**
     * Both steps are needed: removeMessages drops the queued tick, and the flag stops a tick
     * already being dispatched from rendering and queuing another.
     */
    public void cancel() {
        cancelled = true;
        timerHandler.removeMessages(MSG_TICK);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        subscriptionButton.setOnClickListener(l);
    }

    /**
     * liveCutDown fires on every tick while time remains. liveStart fires when the countdown
     * reaches zero, and again on any later render call.
     */
    public interface CutDownListener {
        void liveCutDown();

        void liveStart();
    }
}
