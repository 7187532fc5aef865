/* Stand-in for the Sina Weibo SDK's TextObject (not served): only the member the app sets. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
