package com.valrevio.kdtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.kdtk.R;
import com.valrevio.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Joining an online class by its number: an unknown number is told, a known class is joined, an empty one refused. */
@RunWith(RobolectricTestRunner.class)
public class JoinOnlineClassRoomActivityTest {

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
    public void aClassIsJoinedByItsNumber() throws Exception {
        JoinOnlineClassRoomActivity page = TestApp.open(new Intent(session.app, JoinOnlineClassRoomActivity.class),
                JoinOnlineClassRoomActivity.class, 60);
        ((EditText) page.findViewById(R.id.et_class_code)).setText("12345");
        page.findViewById(R.id.tv_right_button).performClick();
        TestApp.settle(60);
        // 12345 is not a class in the study data, so the server's refusal appears as a toast that
        // names the number.
        assertTrue(ShadowToast.showedToast("抱歉，【12345】不存在"));

        ((EditText) page.findViewById(R.id.et_class_code)).setText("99001");
        page.findViewById(R.id.tv_right_button).performClick();
        TestApp.settle(60);
        ((EditText) page.findViewById(R.id.et_nick)).setText("小红");
        // The same right-hand button now submits the nickname; the earlier click with 99001 only
        // moved the screen on to the nickname field.
        page.findViewById(R.id.tv_right_button).performClick();
        TestApp.settle(60);

        assertTrue(ShadowToast.showedToast("你已加入【初二(3)班】"));
        JSONObject member = new JSONObject();
        member.put("classId", 99001L);
        // The member row is looked up by classId as a long, matching how it is stored; get(0)
        // fails the test if no row was written.
        assertEquals("小红", session.server.find("classmember", member).get(0).getString("nick"));
    }

    @Test
    public void anEmptyNumberIsRefused() throws Exception {
        JoinOnlineClassRoomActivity page = TestApp.open(new Intent(session.app, JoinOnlineClassRoomActivity.class),
                JoinOnlineClassRoomActivity.class, 60);
        EditText code = (EditText) page.findViewById(R.id.et_class_code);
        assertEquals("", code.getText().toString());
        assertFalse(page.findViewById(R.id.tv_right_button).isEnabled());

        // With the button disabled, the keyboard action is the only way left to submit, and it
        // must be refused rather than acted on.
        code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TestApp.settle(20);

        assertEquals("请输入正确的课堂编号", ShadowToast.getTextOfLatestToast());
        assertEquals("下一步", ((TextView) page.findViewById(R.id.tv_right_button)).getText().toString());
        assertFalse(page.isFinishing());
    }
}
