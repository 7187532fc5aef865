package com.valrevio.learning;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valrevio.TestApp;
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

    private TestApp session;

    @Before
    public void signIn() throws Exception {
        session = new TestApp("/standin/study.json");
        TestApp.signIn("13800001010", "study10");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void thePlansLiveOpens() throws Exception {
        LearningPlanDetailActivity plan = TestApp.open(new Intent(session.app, LearningPlanDetailActivity.class).putExtra("planId", 9401L),
                LearningPlanDetailActivity.class, 60);
        plan.findViewById(R.id.layout_live_ask_question).performClick();
        LiveDetailActivity live = TestApp.open(TestApp.nextStarted(), LiveDetailActivity.class, 60);
        assertFalse(live.isFinishing());
        assertTrue(TestApp.texts(live).toString(), TestApp.texts(live).contains("直播简介：语法直播答疑"));
    }
}
