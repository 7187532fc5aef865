package com.valrevio.zzm.network.handler;

import android.content.Context;
import android.os.SystemClock;

import com.valrevio.base.sdk.IErrorHandler;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.util.FeedbackNavigator;

/**
 * The app's handler of a failed request whose errorCode says the server no longer knows the
 * user's session (signed out there, or signed in on another device): the server's message is
 * shown, the session is marked invalid and the login screen opens over everything, with back
 * disabled, so the user signs in again. BaseNetCallBack.failure calls it after the screen's own
 * handler.
 */
public class DefaultNetErrorHandler implements IErrorHandler {

    private static final String TAG = "DefaultNetErrorHandler";

    /**
     * The errorCode of an answer to a request whose session is no longer valid.
     */
    public static final int ERROR_CODE_SESSION_INVALID = 1;

    /**
     * Requests running together all fail at once when the session ends; only the first within
     * this time opens the login screen.
     */
    static final long REPEAT_INTERVAL_MS = 2000;

    private static long lastHandledTime = -REPEAT_INTERVAL_MS;

    private final Context context;

    public DefaultNetErrorHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int getErrorCode() {
        return ERROR_CODE_SESSION_INVALID;
    }

    @Override
    public void doHandle(RPCResult result) {
        synchronized (DefaultNetErrorHandler.class) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastHandledTime < REPEAT_INTERVAL_MS) {
                return;
            }
            lastHandledTime = now;
        }
        Logger.w(TAG, "session invalid: " + result.getMsg());
        CustomToast.showToast(result.getMsg());
        AppSettings.getInstance().setSessionInvalid(true);
        FeedbackNavigator.toLoginMulti(context, true);
    }
}
