/* Stand-in for the Sina Weibo SDK's SendMultiMessageToWeiboRequest (not served): only the members the app sets. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
