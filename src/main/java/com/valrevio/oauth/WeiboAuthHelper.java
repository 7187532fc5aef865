package com.valrevio.oauth;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Weibo sign-in for the login screen. The Weibo SDK here is a stand-in and there is no Weibo app or
 * server to sign in with, so every request is answered with an error at once: nobody is signed in
 * through Weibo.
 */
public class WeiboAuthHelper {

    private static final WeiboAuthHelper INSTANCE = new WeiboAuthHelper();

    private WeiboAuthHelper() {
    }

    public static WeiboAuthHelper instance() {
        return INSTANCE;
    }

    /**
     * Asks Weibo to sign the user in; the listener is told that Weibo could not be reached.
     */
    public void sendAuth(Activity activity, WeiboAuthListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo is not available"));
        }
    }

    /**
     * Hands an activity result back to a pending Weibo sign-in; none is ever pending here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Asks Weibo for the profile of the token's user; the listener is told that Weibo could not be
     * reached.
     */
    public void getUserInfo(Oauth2AccessToken token, String code, RequestListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo is not available"));
        }
    }
}
