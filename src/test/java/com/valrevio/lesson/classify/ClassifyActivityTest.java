package com.valrevio.lesson.classify;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.valrevio.TestApp;
import com.valrevio.search.LessonResultListActivity;
import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The categories page (reached by its intent): 初中 with its 初中数学, whose lessons are 9501 and 9502. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSubCategoryListsItsLessons() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
        final ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
        final ListView cats = (ListView) classify.findViewById(R.id.lv_classify);
        // A one-element array, so the anonymous Check can hand the found position back to the
        // test.
        final int[] at = {-1};
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                // Only attached children are searched. Their adapter position is the first visible
                // position plus the child index, so a first visible 2 and child 1 give position 3.
                for (int i = 0; i < cats.getChildCount(); i++) {
                    if (TestApp.texts(cats.getChildAt(i)).contains("初中数学")) {
                        at[0] = cats.getFirstVisiblePosition() + i;
                    }
                }
                return at[0] >= 0;
            }
        }));
        // Turns the adapter position back into a child index to get the row view for the click.
        View row = cats.getChildAt(at[0] - cats.getFirstVisiblePosition());
        cats.performItemClick(row, at[0], cats.getItemIdAtPosition(at[0]));

        final LessonResultListActivity lessons = TestApp.open(TestApp.nextScreen(), LessonResultListActivity.class, 30);
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                // Both titles must be shown before the wait succeeds, so one lesson alone does not
                // pass.
                return TestApp.texts(lessons).contains("九年级数学同步课") && TestApp.texts(lessons).contains("九年级英语口语课");
            }
        }));
    }
}
