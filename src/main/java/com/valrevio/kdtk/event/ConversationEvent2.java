package com.valrevio.kdtk.event;

/**
 * Posted when the customer-service conversation changed, so the feedback screen refreshes its red point.
 */
public class ConversationEvent2 {
}
