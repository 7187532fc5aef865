package com.valrevio.kdtk.event;

/**
 * Posted when the user's book shelf changed on the server (a bound study card added a book); the home screen then syncs the shelf.
 */
public class BookSyncEvent {
}
