package com.valrevio.learning;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valrevio.kdtk.StudySession;
import com.valrevio.zzm.R;
import com.valrevio.zzm.live.LiveDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A study plan's page: its live opens the live's page. */
@RunWith(RobolectricTestRunner.class)
public class LearningPlanDetailActivityTest {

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
    public void thePlansLiveOpens() throws Exception {
        LearningPlanDetailActivity plan = session.open(LearningPlanDetailActivity.class,
                new Intent(session.app, LearningPlanDetailActivity.class).putExtra("planId", 9401L));
        plan.findViewById(R.id.layout_live_ask_question).performClick();
        LiveDetailActivity live = session.open(LiveDetailActivity.class, session.nextStarted());
        assertFalse(live.isFinishing());
        assertTrue(StudySession.texts(live).toString(), StudySession.texts(live).contains("直播简介：语法直播答疑"));
    }
}
