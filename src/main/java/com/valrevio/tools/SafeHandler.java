package com.valrevio.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrevio.base.tool.Logger;

/**
 * A main-thread Handler that hands its messages to a Handler.Callback (as Handler(callback) does:
 * when the callback returns false, handleMessage runs as well) and keeps an exception thrown while
 * handling one message from taking the app down: it is logged and the next message is handled as
 * usual. Views use it for their timers (ticks, delayed hiding).
 */
public class SafeHandler extends Handler {

    private static final String TAG = "SafeHandler";

    public SafeHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public SafeHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            Logger.e(TAG, "message " + msg.what + " failed: " + e);
        }
    }
}
