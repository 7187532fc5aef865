package com.valrevio.kdtk.event;

import com.yt.ytdeep.client.dto.LessonDTO;

/**
 * Posted when a lesson's detail has been loaded.
 */
public class LessonLoadedEvent {

    public LessonDTO lesson;

    public LessonLoadedEvent(LessonDTO lesson) {
        this.lesson = lesson;
    }
}
