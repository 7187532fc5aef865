/*
 * Opens plan 9401 through StudyPlanNavigator, which starts LearningPlanPublicityActivity. For this
 * free plan the start button reads 开始学习. Tapping it must lead to LearningPlanDetailActivity
 * showing the plan's sections, and must add one userstudyplanservice row for user 1010 and plan
 * 9401.
 */
package com.valrevio.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.mediator.route.StudyPlanNavigator;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A free study plan's page: the user starts learning and so joins the plan. */
@RunWith(RobolectricTestRunner.class)
public class LearningPlanPublicityActivityTest {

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
    public void aFreePlanIsJoined() throws Exception {
        // The navigator's start is only recorded. nextStarted takes its intent and open builds the
        // screen from it.
        StudyPlanNavigator.openStudyPlan(session.app, 9401L, "test");
        LearningPlanPublicityActivity publicity = TestApp.open(TestApp.nextStarted(), LearningPlanPublicityActivity.class, 60);
        Button start = (Button) publicity.findViewById(R.id.btn_test_learning);
        assertEquals("开始学习", start.getText().toString());

        start.performClick();
        LearningPlanDetailActivity plan = TestApp.open(TestApp.nextStarted(), LearningPlanDetailActivity.class, 60);
        List<String> shown = TestApp.texts(plan);
        assertTrue(shown.toString(), shown.contains("一般现在时"));
        JSONObject joined = new JSONObject();
        joined.put("userId", 1010L);
        joined.put("planId", 9401L);
        // Exactly one row, not at least one, so a join must not store the plan twice.
        assertEquals(1, session.server.find("userstudyplanservice", joined).size());
    }
}
