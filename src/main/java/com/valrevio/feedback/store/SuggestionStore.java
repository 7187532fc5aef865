package com.valrevio.feedback.store;

import com.valrevio.feedback.helper.FeedbackHelper;

/**
 * Another name for {@link FeedbackHelper} on the application's database, the same members.
 */
public class SuggestionStore extends FeedbackHelper {

    public SuggestionStore() {
        super();
    }
}
