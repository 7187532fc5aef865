package com.valrevio.kdtk.event;

/**
 * Posted when the user's book shelf got a new book, so the shelf tab shows its red dot and book screens refresh their add button.
 */
public class CommonEvent {
}
