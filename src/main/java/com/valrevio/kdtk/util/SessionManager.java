package com.valrevio.kdtk.util;

/**
 * Another name for {@link FeedbackNavigator}, the same members.
 */
public class SessionManager extends FeedbackNavigator {

    private SessionManager() {
    }
}
