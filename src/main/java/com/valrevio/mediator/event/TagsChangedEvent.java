package com.valrevio.mediator.event;

/**
 * Posted after the user saved a new choice of interest tags.
 */
public class TagsChangedEvent {
}
