package com.valrevio.core;

import android.os.Handler;
import android.os.Looper;

/**
 * A tick on the main thread: start(what, delay) hands the callback a message with that what once
 * the delay is over; cancel takes back the ticks not yet handed.
 */
public class CountdownTimer {

    private final Handler handler;

    public CountdownTimer(Handler.Callback callback) {
        handler = new Handler(Looper.getMainLooper(), callback);
    }

    /**
     * Hands the callback a message with what after delayMillis.
     */
    public void start(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * Takes back the pending ticks whose obj is token (null: all of them).
     */
    public void cancel(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
