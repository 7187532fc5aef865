/* Stand-in for the Sina Weibo SDK's IWeiboShareAPI (not served): only the members the app calls. */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
