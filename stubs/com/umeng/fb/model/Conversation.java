/*
 * Stand-in for the Umeng feedback SDK's Conversation (not served): only the members the app calls.
 * Conversations live in this process only; no reply is sent and no developer reply ever arrives.
 */
package com.umeng.fb.model;

import android.content.Context;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Conversation {
    private static final Map<String, Conversation> ALL = new LinkedHashMap<String, Conversation>();

    private final String id;
    private final List<Reply> replies = new ArrayList<Reply>();

    private Conversation(String id) {
        this.id = id;
    }

    public static Conversation newInstance(Context context) {
        Conversation conversation = new Conversation(UUID.randomUUID().toString());
        synchronized (ALL) {
            ALL.put(conversation.id, conversation);
        }
        return conversation;
    }

    /** The conversation of that id made in this process, or null. Used by FeedbackAgent. */
    public static Conversation find(String id) {
        synchronized (ALL) {
            return ALL.get(id);
        }
    }

    /** The first conversation made in this process, or null. Used by FeedbackAgent. */
    public static Conversation first() {
        synchronized (ALL) {
            return ALL.isEmpty() ? null : ALL.values().iterator().next();
        }
    }

    public String getId() {
        return id;
    }

    public void addUserReply(String content) {
        synchronized (replies) {
            replies.add(new Reply(content));
        }
    }

    /** Nothing to exchange: reports that nothing was sent and nothing came in. */
    public void sync(SyncListener listener) {
        if (listener != null) {
            List<Reply> none = Collections.emptyList();
            listener.onSendUserReply(none);
            listener.onReceiveDevReply(none);
        }
    }
}
