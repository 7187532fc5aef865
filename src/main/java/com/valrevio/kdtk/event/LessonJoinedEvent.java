package com.valrevio.kdtk.event;

/**
 * Posted after the user joined (or bought) a lesson.
 */
public class LessonJoinedEvent {
}
