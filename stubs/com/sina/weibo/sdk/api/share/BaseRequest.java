/* Stand-in for the Sina Weibo SDK's BaseRequest (not served): only the member the app sets. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
