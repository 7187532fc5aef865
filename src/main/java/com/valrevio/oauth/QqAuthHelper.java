package com.valrevio.oauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in for the login screen. The QQ SDK here is a stand-in and there is no QQ app to sign in
 * with, so every request is answered with an error at once: nobody is signed in through QQ.
 */
public class QqAuthHelper {

    private static final QqAuthHelper INSTANCE = new QqAuthHelper();

    private String openId;
    private String accessToken;

    private QqAuthHelper() {
    }

    public static QqAuthHelper instance() {
        return INSTANCE;
    }

    /**
     * Asks QQ for a token; the listener is told that QQ could not be reached.
     */
    public void sendAuth(Activity activity, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError());
        }
    }

    /**
     * Keeps the openid and token of a QQ token answer.
     */
    public void initOpenidAndToken(JSONObject response) {
        if (response == null) {
            return;
        }
        openId = response.optString("openid", null);
        accessToken = response.optString("access_token", null);
    }

    /**
     * Asks QQ for the signed-in QQ user's profile; the listener is told that QQ could not be
     * reached.
     */
    public void getUserInfo(Context context, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError());
        }
    }

    public String getOpenId() {
        return openId;
    }
}
