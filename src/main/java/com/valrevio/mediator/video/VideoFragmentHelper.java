package com.valrevio.mediator.video;

import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * What a lesson's video fragment needs from the screen that hosts it.
 */
public class VideoFragmentHelper {

    private VideoFragmentHelper() {
    }

    /**
     * The host of a lesson's video fragment.
     */
    public interface LessonPlayDelegate {

        /**
         * The video was paused (true) or plays again (false).
         */
        void onPauseStateChanged(boolean isPause);

        /**
         * The fragment's back button was pressed.
         */
        void onBackClick();

        /**
         * The lesson being played; null when the fragment takes it from its arguments.
         */
        LessonDTO getLesson();

        /**
         * The resource being played; null when the fragment takes it from its arguments.
         */
        ResourceDTO getResource();
    }
}
