package com.valrevio.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valrevio.kdtk.StudySession;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.service.MediaPlayerService;
import com.valrevio.zzm.lesson.audio.LessonAudioPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A lesson's page: its audio plays in the lesson audio player. */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailActivityTest {

    private StudySession session;

    @Before
    public void signIn() throws Exception {
        session = new StudySession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private LessonDetailActivity openLesson(long lessonId) throws InterruptedException {
        ContentNavigator.openLessonDetail(session.app, lessonId, "test");
        return session.open(LessonDetailActivity.class, session.nextStarted());
    }

    /** Taps the catalogue row that shows the text. */
    private static void tapRow(LessonDetailActivity lesson, String title) throws InterruptedException {
        ArrayList<View> found = new ArrayList<View>();
        lesson.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        StudySession.settle(10);
    }

    @Test
    public void theLessonsAudioPlays() throws Exception {
        tapRow(openLesson(9601L), "名词朗读");
        Intent toPlayer = session.nextStarted();
        MediaPlayerService player = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(session.app).setComponentNameAndServiceForBindService(
                new ComponentName(session.app, MediaPlayerService.class), player.onBind(new Intent()));
        List<String> shown = StudySession.texts(session.open(LessonAudioPlayerActivity.class, toPlayer));
        assertTrue(shown.toString(), shown.contains("名词朗读") && !shown.contains("Title bottom line"));
        assertEquals("名词朗读", player.getCurrentItem().getTitle());
    }
}
