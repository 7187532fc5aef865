package com.valrevio.kdtk.util;

/**
 * Another name for {@link FeedbackNavigator}, the same members.
 */
public class OrderNavigationUtil extends FeedbackNavigator {

    private OrderNavigationUtil() {
    }
}
