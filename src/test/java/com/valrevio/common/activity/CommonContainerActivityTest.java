package com.valrevio.common.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valrevio.kdtk.StudySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The recommended-lessons page lists the lessons the server recommends to the user. */
@RunWith(RobolectricTestRunner.class)
public class CommonContainerActivityTest {

    private StudySession session;

    @Before
    public void signIn() throws Exception {
        session = new StudySession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void recommendedLessonsAreListed() throws Exception {
        CommonContainerActivity page = session.open(CommonContainerActivity.class,
                new Intent(session.app, CommonContainerActivity.class)
                        .putExtra("type", CommonContainerActivity.TYPE_RECOMMEND_LESSON));
        List<String> shown = StudySession.texts(page);
        assertTrue(shown.toString(), shown.contains("语法精讲") && shown.contains("阅读理解提高"));
        assertFalse(shown.toString(), shown.contains("听力训练"));
    }
}
