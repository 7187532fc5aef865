package com.valrevio.feedback.conversation;

import android.content.Context;

import com.valrevio.feedback.helper.FeedbackHelper;

/**
 * Another name for {@link FeedbackHelper}, the same members.
 */
public class ConversationHelper extends FeedbackHelper {

    public ConversationHelper(Context context) {
        super(context);
    }
}
