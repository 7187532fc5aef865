package com.valrevio.kdtk.event;

/**
 * Posted after a login started a full sync of the user's notes.
 */
public class NoteSyncEvent {
}
