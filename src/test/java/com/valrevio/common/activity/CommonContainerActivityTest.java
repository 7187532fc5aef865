/*
 * Opens CommonContainerActivity for two page types, with a session loaded from study.json. One is
 * the recommended lessons page, checked by the titles it shows. The other is the teacher
 * authentication form reached through FeedbackNavigator, checked by its validation toast, the
 * record sent to the server and the status text shown afterwards. TestApp.open builds each
 * activity from its intent, and TestApp.texts collects the strings on screen.
 */
package com.valrevio.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.FeedbackNavigator;

import com.valrevio.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The container's pages: the recommended lessons, the teacher authentication. */
@RunWith(RobolectricTestRunner.class)
public class CommonContainerActivityTest {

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
    public void recommendedLessonsAreListed() throws Exception {
        CommonContainerActivity page = TestApp.open(new Intent(session.app, CommonContainerActivity.class)
                        .putExtra("type", CommonContainerActivity.TYPE_RECOMMEND_LESSON), CommonContainerActivity.class, 60);
        List<String> shown = TestApp.texts(page);
        // Two lessons from the data must be shown and a third must not, so the page lists only
        // part of the lessons.
        assertTrue(shown.toString(), shown.contains("语法精讲") && shown.contains("阅读理解提高"));
        assertFalse(shown.toString(), shown.contains("听力训练"));
    }

    @Test
    public void aTeacherAuthenticationIsSubmitted() throws Exception {
        FeedbackNavigator.toTeacherAuthActivity(session.app);
        // The navigator only starts an intent; the page is built from the recorded intent.
        CommonContainerActivity page = TestApp.open(TestApp.nextStarted(), CommonContainerActivity.class, 60);
        page.findViewById(R.id.btn_submit).performClick();
        // Submitting with no name must show the validation toast.
        assertTrue(ShadowToast.showedToast("请填写真实姓名"));

        ((EditText) page.findViewById(R.id.et_real_name)).setText("王芳");
        ((EditText) page.findViewById(R.id.et_phone)).setText("13900001111");
        page.findViewById(R.id.btn_submit).performClick();
        // Gives the request time to reach the server and the page time to update.
        TestApp.settle(60);

        // The server record holds the entered real name.
        assertEquals("王芳", session.server.find("applyservice", new JSONObject()).get(0).getString("userRealName"));
        // After a successful submit, the page shows the under-review text.
        assertTrue(TestApp.texts(page).contains("认证审核中"));
    }
}
