/* Stand-in for the Sina Weibo SDK's IWeiboShareAPI (not served): only the members the app calls. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    /** Hands a share to the Weibo app; false when it could not be handed on. */
    boolean sendRequest(Activity activity, BaseRequest request);
}
