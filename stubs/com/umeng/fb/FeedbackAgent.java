/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (not served). The app reaches it through its
 * own FeedbackHelper.getFeedbackAgent() (missing from the tree); these are the members called on
 * that result in FeedBackActivity. Nothing is uploaded or fetched.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private final Context context;
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /** No server: nothing to fetch. */
    public void sync() {
    }

    public Conversation getConversationById(String id) {
        return id == null ? null : Conversation.find(id);
    }

    /** The first conversation of this process, made on first use. */
    public Conversation getDefaultConversation() {
        synchronized (FeedbackAgent.class) {
            Conversation conversation = Conversation.first();
            return conversation != null ? conversation : Conversation.newInstance(context);
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** No server: the contact stays here. */
    public void updateUserInfo() {
    }
}
