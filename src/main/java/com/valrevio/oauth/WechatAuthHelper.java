package com.valrevio.oauth;

import com.valrevio.base.tool.Logger;

/**
 * WeChat sign-in for the login screen. There is no WeChat app here, so isInstallWX() answers false
 * and the login screen says so instead of asking; nobody is signed in through WeChat.
 */
public class WechatAuthHelper {

    private static final String TAG = "WechatAuthHelper";

    private WechatAuthHelper() {
    }

    public static boolean isInstallWX() {
        return false;
    }

    /**
     * Would ask WeChat for an auth code; without WeChat nothing is sent.
     */
    public static void sendAuth() {
        Logger.w(TAG, "WeChat is not installed, no sign-in request sent");
    }
}
