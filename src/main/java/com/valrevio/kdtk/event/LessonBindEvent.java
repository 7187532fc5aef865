package com.valrevio.kdtk.event;

/**
 * Posted after a lesson study card was bound to the user.
 */
public class LessonBindEvent {
}
