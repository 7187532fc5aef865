/*
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK (not served): only the members the app calls.
 * There is no Weibo client here, so registering fails, no share can be handed on, and every
 * response is answered as failed.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    /** The code the app reads as "share failed". */
    static final int FAILED = 2;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = FAILED;
                handler.onResponse(response);
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }
        };
    }
}
