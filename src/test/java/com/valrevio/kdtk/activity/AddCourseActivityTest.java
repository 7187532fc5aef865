/*
 * Signs in with study.json and opens AddCourseActivity, checking that a course group and a course
 * from the server are listed. The test taps the second item in a grid, saves, and checks the
 * success toast and the course ids stored on user 1010.
 */
package com.valrevio.kdtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valrevio.kdtk.R;
import com.valrevio.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Adding subjects: the page lists the server's courses, and the picked ones are saved as the user's. */
@RunWith(RobolectricTestRunner.class)
public class AddCourseActivityTest {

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
    public void pickedSubjectsAreSaved() throws Exception {
        AddCourseActivity page = TestApp.open(new Intent(session.app, AddCourseActivity.class),
                AddCourseActivity.class, 60);
        List<String> shown = TestApp.texts(page);
        assertTrue(shown.toString(), shown.contains("专业课") && shown.contains("初中数学"));

        // The grid is found as the fourth child of root_view, so reordering that layout breaks the
        // lookup.
        GridView special = (GridView) ((ViewGroup) page.findViewById(R.id.root_view)).getChildAt(3);
        // The item's view, position 1 and id 0 go to the grid's item listener as a tap on its
        // second cell would.
        special.performItemClick(special.getChildAt(1), 1, 0);
        page.findViewById(R.id.tv_save).performClick();
        TestApp.settle(60);

        assertTrue(ShadowToast.showedToast("保存成功"));
        // After saving, user 1010's pcids must read exactly "1,6", including order and comma
        // separator.
        assertEquals("1,6", session.server.byId("userservice", 1010L).getString("pcids"));
    }
}
