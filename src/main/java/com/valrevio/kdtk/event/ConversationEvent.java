package com.valrevio.kdtk.event;

/**
 * Posted when a feedback conversation got a new message; a screen showing that conversation
 * reloads it. role is the sender's role (UserSuggestionDTO roles).
 */
public class ConversationEvent {

    public int role;
    public long conversationId;

    public ConversationEvent(int role, long conversationId) {
        this.role = role;
        this.conversationId = conversationId;
    }
}
