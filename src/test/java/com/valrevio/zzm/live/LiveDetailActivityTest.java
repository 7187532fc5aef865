/*
 * Tests the live screen of lesson 9604 for a user signed in against the server loaded from
 * "/standin/study.json". openLive opens the lesson through ContentNavigator, taps the catalogue
 * row "语法直播课" and builds the live activity from the intent it starts. The tests then post a
 * discussion message and a question and look them up on the server, open both management screens
 * from the manager button, and check that several taps followed by one choice start the management
 * screen only once.
 */
package com.valrevio.zzm.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.lesson.LessonDetailActivity;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A lesson's live: a post in its discussion and a question reach the server; its teacher manages both. */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailActivityTest {

    /**
     * Holds the server and app, which are read by the helpers and stopped after each test.
     */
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

    /**
     * Collects the txtcontent of every statusesservice record for target 9501 with the given
     * target type, which is 1 for a discussion post and 2 for a question in the tests below.
     */
    private List<String> postsOfKind(int targetType) {
        JSONObject query = new JSONObject();
        query.put("targetId", 9501L);
        query.put("targetType", targetType);
        List<String> texts = new ArrayList<String>();
        for (JSONObject post : session.server.find("statusesservice", query)) {
            texts.add(post.getString("txtcontent"));
        }
        return texts;
    }

    /** The live, as its lesson's catalogue opens it. */
    private LiveDetailActivity openLive() throws Exception {
        // Opening the lesson only records a started intent, which TestApp.nextStarted then
        // returns.
        ContentNavigator.openLessonDetail(session.app, 9604L, "test");
        LessonDetailActivity lesson = TestApp.open(TestApp.nextStarted(), LessonDetailActivity.class, 60);
        ArrayList<View> found = new ArrayList<View>();
        lesson.getWindow().getDecorView().findViewsWithText(found, "语法直播课", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // The text view sits inside the catalogue row, so the walk climbs until its parent is the
        // AdapterView, which gives the row and its position.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> catalogue = (AdapterView<?>) row.getParent();
        catalogue.performItemClick(row, catalogue.getPositionForView(row), 0);
        return TestApp.open(TestApp.nextStarted(), LiveDetailActivity.class, 60);
    }

    @Test
    public void aPostAndAQuestionReachTheServer() throws Exception {
        LiveDetailActivity live = openLive();

        EditText input = (EditText) live.findViewById(R.id.et_input);
        input.setText("老师好");
        live.findViewById(R.id.ib_send).performClick();
        // Sending reaches the server asynchronously, so the test settles before querying the
        // records.
        TestApp.settle(60);
        assertTrue(postsOfKind(1).contains("老师好"));

        ((ViewPager) live.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // The pager moves to page 1 without animation, and the same input field then sends a
        // question instead of a post.
        TestApp.settle(10);
        input.setText("be动词怎么用？");
        live.findViewById(R.id.ib_send).performClick();
        TestApp.settle(60);
        assertTrue(postsOfKind(2).contains("be动词怎么用？"));
    }

    @Test
    public void theTeacherManagesTheDiscussionAndTheQuestions() throws Exception {
        LiveDetailActivity live = openLive();
        // The manager button opens a dialog, which press then finds as the latest dialog shown.
        live.findViewById(R.id.iv_manager).performClick();
        press(ShadowDialog.getLatestDialog(), "管理讨论");
        List<String> discussion = TestApp.texts(TestApp.open(TestApp.nextStarted(), LiveManagementActivity.class, 60));
        assertTrue(discussion.toString(), discussion.contains("老师讲得好"));

        live.findViewById(R.id.iv_manager).performClick();
        press(ShadowDialog.getLatestDialog(), "管理提问");
        // Each choice starts its own LiveManagementActivity, which here must list the question
        // "is和are怎么区分？".
        List<String> questions = TestApp.texts(TestApp.open(TestApp.nextStarted(), LiveManagementActivity.class, 60));
        assertTrue(questions.toString(), questions.contains("is和are怎么区分？"));
    }

    @Test
    public void aChoiceAfterSeveralTapsOpensTheManagementOnce() throws Exception {
        LiveDetailActivity live = openLive();
        live.findViewById(R.id.iv_manager).performClick();
        // A second tap before choosing may open another dialog, but only the latest dialog is
        // pressed.
        live.findViewById(R.id.iv_manager).performClick();
        press(ShadowDialog.getLatestDialog(), "管理讨论");
        assertEquals(LiveManagementActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        // After the one started management intent is taken, the queue must be empty, so a second
        // start would fail the test.
        assertNull(shadowOf(session.app).getNextStartedActivity());
    }

    /**
     * Clicks the first view in the dialog whose text matches option; if none matches, get(0)
     * throws.
     */
    private static void press(Dialog dialog, String option) {
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
