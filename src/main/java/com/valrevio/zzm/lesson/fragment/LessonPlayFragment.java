package com.valrevio.zzm.lesson.fragment;

import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.mediator.video.VideoFragmentHelper;

/**
 * The video window of a full-screen play page (VideoResourcePlayActivity): a VideoFragment that
 * plays one resource and tells its host through a LessonPlayDelegate. The resource comes from the
 * delegate, else from the arguments ("resourceDTO", "lessonId", as VideoFragment reads them).
 */
public class LessonPlayFragment extends VideoFragment {

    private VideoFragmentHelper.LessonPlayDelegate lessonDelegate;

    public void setDelegate(VideoFragmentHelper.LessonPlayDelegate delegate) {
        this.lessonDelegate = delegate;
        setDelegate(delegate == null ? null : new VideoListener() {
            @Override
            public void onCloseClick() {
                if (lessonDelegate != null) {
                    lessonDelegate.onBackClick();
                }
            }

            @Override
            public LessonDTO getLessonDTO() {
                return lessonDelegate != null ? lessonDelegate.getLesson() : null;
            }

            @Override
            public void onPlayClick(boolean isPause) {
                if (lessonDelegate != null) {
                    lessonDelegate.onPauseStateChanged(isPause);
                }
            }

            @Override
            public ResourceDTO getNextPlayVideoResource() {
                // One resource is played here; nothing follows it.
                return null;
            }
        });
    }

    @Override
    protected void initData() {
        ResourceDTO given = lessonDelegate != null ? lessonDelegate.getResource() : null;
        if (given != null && getResource() == null) {
            // Kept as the resource to play; VideoFragment plays it once its player is made.
            openVideo(given);
        }
        super.initData();
    }
}
