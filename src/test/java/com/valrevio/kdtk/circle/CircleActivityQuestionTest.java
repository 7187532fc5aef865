/*
 * Drives the question flow end to end under Robolectric. A session built from a JSON fixture is
 * signed in before each test and stopped after it. The test opens the past-paper list, starts the
 * detail of exercise 9201, taps its question button and lands on the question screen. A send with
 * nothing typed must only raise the "please enter a question" toast. A filled send must raise the
 * success toast, store a record on the session's server whose targetId is 9201 and whose text is
 * the typed question, and show that text in the screen's list.
 */
package com.valrevio.kdtk.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.kdtk.R;
import com.valrevio.TestApp;
import com.valrevio.kdtk.activity.ZhentiExamListActivity;
import com.valrevio.kdtk.exam.activity.ExerciseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A question asked under an exercise item (答疑 of its resolution) reaches the server and the list. */
@RunWith(RobolectricTestRunner.class)
public class CircleActivityQuestionTest {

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
    public void aQuestionIsAskedUnderAnItem() throws Exception {
        ZhentiExamListActivity papers = TestApp.open(new Intent(session.app, ZhentiExamListActivity.class),
                ZhentiExamListActivity.class, 60);
        // The paper list is only the context that starts the detail; the intent it starts is
        // picked up by nextStarted on the following line.
        ExerciseActivity.startExerciseDetail(papers, 9201L);
        ExerciseActivity item = TestApp.open(TestApp.nextStarted(), ExerciseActivity.class, 60);
        item.findViewById(R.id.qa_button).performClick();
        CircleActivityQuestion questions = TestApp.open(TestApp.nextStarted(), CircleActivityQuestion.class, 60);

        // Sending before typing checks the empty-input guard first, so the later success toast can
        // only come from the second send.
        questions.findViewById(R.id.btn_send).performClick();
        assertTrue(ShadowToast.showedToast("请输入问题"));
        ((EditText) questions.findViewById(R.id.et_question)).setText("为什么不用is？");
        questions.findViewById(R.id.btn_send).performClick();
        TestApp.settle(100);

        assertTrue(ShadowToast.showedToast("提问成功"));
        // The filter passed to find uses targetId, which must equal the item id given to
        // startExerciseDetail.
        JSONObject asked = new JSONObject();
        asked.put("targetId", 9201L);
        assertEquals("为什么不用is？", session.server.find("statusesservice", asked).get(0).getString("txtcontent"));
        assertTrue(TestApp.texts(questions).contains("为什么不用is？"));
    }
}
