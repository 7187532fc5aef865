/* Stand-in for the Sina Weibo SDK's BaseResponse (not served): only the member the app reads. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
