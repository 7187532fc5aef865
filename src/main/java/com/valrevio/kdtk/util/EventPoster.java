package com.valrevio.kdtk.util;

/**
 * Another name under which screens reach the app's event bus; all members are those of
 * {@link EventBus}, so events posted through either name reach the same subscribers.
 */
public class EventPoster extends EventBus {

    private EventPoster() {
    }
}
