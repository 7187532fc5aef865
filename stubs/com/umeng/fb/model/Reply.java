/* Stand-in for the Umeng feedback SDK's Reply (not served): the app uses it as a type only; it holds one user message. */
package com.umeng.fb.model;

public class Reply {
    final String content;

    Reply(String content) {
        this.content = content;
    }
}
