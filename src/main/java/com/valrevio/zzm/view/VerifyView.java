/*
 * A text view that runs a 30-second countdown. start disables it and sends the first tick. Each
 * tick shows the remaining seconds and schedules the next one a second later through a handler
 * that holds the view weakly. When the count goes below zero, the view is re-enabled, the count
 * resets to 30, and it shows the retry text on a blue background. cancel ends the countdown early
 * in the same finished state, while destory only drops pending ticks.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrevio.zzm.R;

import java.lang.ref.WeakReference;

public class VerifyView extends TextView {
    private static final int MSG_TICK = 0;

    /**
     * Counts down from 30 to 0 on screen; -1 marks the end and resets it to 30.
     */
    private int secondsLeft = 30;

    /**
     * The handler is static and holds the view only through a WeakReference, so queued ticks do
     * not keep the view alive; once the view is collected, ticks are dropped.
     */
    static class CountdownHandler extends Handler {
        private WeakReference<VerifyView> viewRef;

        public CountdownHandler(VerifyView view) {
            viewRef = new WeakReference<VerifyView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VerifyView view = viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    case MSG_TICK:
                        view.tick();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private CountdownHandler handler;

    public VerifyView(Context context) {
        super(context);
        init();
    }

    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setText("30 秒");
        setBackgroundResource(R.drawable.shape_round_rect_gray_solid);
        handler = new CountdownHandler(this);
    }

    private void resetText() {
        setText("重新获取");
    }

    public void start() {
        // The first tick runs without delay and shows the full 30.
        handler.sendEmptyMessage(MSG_TICK);
        setEnabled(false);
    }

    public void cancel() {
        // All pending ticks are removed, so the countdown stops at once and the next start begins
        // again from 30.
        handler.removeCallbacksAndMessages(null);
        setEnabled(true);
        this.secondsLeft = 30;
        resetText();
        setBackgroundResource(R.drawable.shape_round_rect_blue_solid);
    }

    /**
     * Only pending ticks are removed. The view stays disabled and secondsLeft keeps its value, so
     * a later start continues from that count.
     */
    public void destory() {
        handler.removeCallbacksAndMessages(null);
    }

    private void tick() {
        // Trace: a tick at 0s shows 30, a tick at 30s shows 0 and leaves -1, and the tick at 31s
        // takes the else branch, so the view is re-enabled about 31 seconds after start.
        if (secondsLeft >= 0) {
            setBackgroundResource(R.drawable.shape_round_rect_gray_solid);
            setText(secondsLeft + " 秒");
            secondsLeft--;
            handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
        } else {
            setEnabled(true);
            secondsLeft = 30;
            resetText();
            setBackgroundResource(R.drawable.shape_round_rect_blue_solid);
        }
    }
}
