package com.valrevio.kdtk.event;

/**
 * Posted when an exam's results were changed (a report was reset), so exam lists reload.
 */
public class ExamChangedEvent {
}
