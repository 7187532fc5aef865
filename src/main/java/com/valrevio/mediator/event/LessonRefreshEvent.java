package com.valrevio.mediator.event;

/**
 * Posted when what the user owns changed (lessons, plans, books unlocked), so screens read their purchase state again.
 */
public class LessonRefreshEvent {
}
