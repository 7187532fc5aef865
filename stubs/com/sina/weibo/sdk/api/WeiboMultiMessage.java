/* Stand-in for the Sina Weibo SDK's WeiboMultiMessage (not served): only the member the app sets. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
