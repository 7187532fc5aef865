package com.valrevio.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.valrevio.zzm.live.LiveDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A study plan's page: its live opens the live's page; a section finished there is stored as passed. */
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

    @Test
    public void aSectionMarkedDoneIsStoredAsPassed() throws Exception {
        LearningPlanDetailActivity plan = TestApp.open(new Intent(session.app, LearningPlanDetailActivity.class).putExtra("planId", 9401L),
                LearningPlanDetailActivity.class, 60);
        // Section cells appear only after the plan loads, so the test waits for the text before
        // looking the view up.
        TestApp.waitUntil(() -> TestApp.shown(plan).contains("一般现在时"));
        View cell = TestApp.find(plan, "一般现在时");
        // Climbs from the text view to the GridView's direct child, because performItemClick needs
        // the cell itself and its position.
        while (!(cell.getParent() instanceof GridView)) {
            cell = (View) cell.getParent();
        }
        GridView sections = (GridView) cell.getParent();
        int position = sections.getPositionForView(cell);
        // Clicks with the adapter's position and item id, as a real tap on the cell would.
        sections.performItemClick(cell, position, sections.getItemIdAtPosition(position));
        LearningPlanContainerActivity task = TestApp.open(TestApp.nextStarted(), LearningPlanContainerActivity.class, 20);
        assertTrue(TestApp.texts(task).toString(), TestApp.texts(task).contains("一般现在时"));

        task.findViewById(R.id.btn_finish_section).performClick();
        // Finishing the section closes the task screen, and the server row is read only after
        // that.
        TestApp.waitUntil(task::isFinishing);

        assertTrue(task.isFinishing());
        JSONObject query = new JSONObject();
        query.put("userId", 1010L);
        query.put("planId", 9401L);
        // passIds is stored as a string, and after one finished section it is exactly "9412".
        assertEquals("9412", session.server.find("userstudyplanservice", query).get(0).getString("passIds"));
    }
}
