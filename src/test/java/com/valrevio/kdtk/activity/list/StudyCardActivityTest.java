/*
 * Opens the study card screen through the navigator helper for a signed-in user and submits card
 * numbers. An unknown number gives an expired-card toast. A valid number raises a confirm dialog,
 * and confirming binds the card. After that, the server's book authorisation record 99101 belongs
 * to user 1010.
 */
package com.valrevio.kdtk.activity.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.valrevio.kdtk.R;
import com.valrevio.TestApp;
import com.valrevio.kdtk.util.FeedbackNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Binding a study card: an unknown number is refused, a valid card is bound to the user. */
@RunWith(RobolectricTestRunner.class)
public class StudyCardActivityTest {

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
    public void aLessonCardIsBound() throws Exception {
        FeedbackNavigator.toStudyCardActivity(session.app);
        // The helper only starts the activity, so the test builds the screen from the intent that
        // was started.
        StudyCardActivity cards = TestApp.open(TestApp.nextStarted(), StudyCardActivity.class, 60);
        EditText number = (EditText) cards.findViewById(R.id.et_input);
        number.setText("NOSUCHCARD");
        cards.findViewById(R.id.btn_submit).performClick();
        TestApp.settle(60);
        // The unknown number leaves the screen in place, so the same field is reused for the valid
        // card.
        assertTrue(ShadowToast.showedToast("学习卡已失效"));

        number.setText("CARD2026");
        cards.findViewById(R.id.btn_submit).performClick();
        TestApp.settle(60);
        ArrayList<View> confirm = new ArrayList<View>();
        // The confirm button is found by its text in the latest dialog's window; get(0) fails if
        // the dialog lacks it.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        TestApp.settle(60);

        assertTrue(ShadowToast.showedToast("学习卡绑定成功，可以学习课程了"));
        assertEquals(1010L, session.server.byId("bookauthservice", 99101L).getLongValue("userId"));
    }
}
