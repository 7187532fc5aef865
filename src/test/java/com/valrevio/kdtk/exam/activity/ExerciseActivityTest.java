/*
 * Runs three Robolectric checks of the exercise feature, each with a session signed in from a JSON
 * fixture. The first walks a past paper from the list through answering both items with A and
 * handing in from the answer card. The report must then show 1/2 and the stored server result, and
 * review mode must mark one A right and one wrong. The second checks that the exercise list opens
 * on its first tab and that this tab shows the unfinished fragment. The third calls ExamDAO
 * directly and checks that deleting a paper's exercises leaves only the finished record.
 */
package com.valrevio.kdtk.exam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.kdtk.R;
import com.valrevio.TestApp;
import com.valrevio.kdtk.activity.ZhentiExamListActivity;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.WhereUnit;
import com.valrevio.kdtk.exam.fragment.ExamUnfinishedFragment;
import com.valrevio.kdtk.sqlite.dao.ExamDAO;
import com.valrevio.kdtk.sqlite.dao.ExamDAOImpl;
import com.valrevio.kdtk.sqlite.entity.ExcerciseEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A past paper listed, answered and handed in: the report shows the server's result, and review mode the answers. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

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

    /** Taps the letter of an option on the page of an item. */
    private static void choose(ExerciseActivity exercise, int item, String letter) throws InterruptedException {
        // Item pages are found by their tag, an Integer equal to the item index, so only pages the
        // pager has already created can be reached.
        ViewGroup options = (ViewGroup) exercise.findViewById(R.id.view_pager).findViewWithTag(item)
                .findViewById(R.id.ll_options);
        // Each option row whose letter matches is clicked; if no row carries the letter, nothing
        // is clicked.
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView each = (TextView) options.getChildAt(i).findViewById(R.id.tv_option_letter);
            if (letter.equals(each.getText().toString())) {
                each.performClick();
            }
        }
        TestApp.settle(5);
    }

    @Test
    public void answeredPaperIsHandedInAndReviewed() throws Exception {
        ZhentiExamListActivity papers = TestApp.open(new Intent(session.app, ZhentiExamListActivity.class),
                ZhentiExamListActivity.class, 60);
        assertTrue(TestApp.texts(papers).contains("2016年中考英语真题"));
        ListView list = (ListView) papers.findViewById(R.id.list_view);
        // Clicking row 0 opens the paper in that row, and the exercise screen is built from the
        // intent this click starts.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ExerciseActivity exercise = TestApp.open(TestApp.nextStarted(), ExerciseActivity.class, 60);

        choose(exercise, 0, "A");
        choose(exercise, 1, "A");
        exercise.findViewById(R.id.img_card).performClick();
        ArrayList<View> submit = new ArrayList<View>();
        // The hand-in button on the answer card is found by its text, and the first match is
        // clicked.
        exercise.getWindow().getDecorView().findViewsWithText(submit, "交卷", View.FIND_VIEWS_WITH_TEXT);
        submit.get(0).performClick();
        ExamResultReportActivity report = TestApp.open(TestApp.nextStarted(), ExamResultReportActivity.class, 60);
        TestApp.settle(60);

        assertTrue(ShadowToast.showedToast("交卷成功"));
        // Both items were answered A, so rightNum 1 means the fixture keys A as correct for only
        // one item; the report's 1/2 shows the same count.
        JSONObject kept = session.server.find("userexcerciseservice", new JSONObject()).get(0);
        assertEquals(1, kept.getIntValue("rightNum"));
        List<String> shown = TestApp.texts(report);
        assertTrue(shown.toString(), shown.contains("知识点掌握") && shown.contains("1/2"));

        report.findViewById(R.id.all_resolution).performClick();
        ExerciseActivity review = TestApp.open(TestApp.nextStarted(), ExerciseActivity.class, 60);
        List<String> answers = TestApp.texts(review);
        // Review mode must mark the same letter both ways, right on one item and wrong on the
        // other, matching rightNum 1.
        assertTrue(answers.toString(), answers.contains("你的答案  A  ✓") && answers.contains("你的答案  A  ✗"));
    }

    @Test
    public void theFirstTabNamesTheUnfinishedListItShows() throws Exception {
        MyExerciseListActivity mine = TestApp.open(new Intent(session.app, MyExerciseListActivity.class),
                MyExerciseListActivity.class, 30);
        RadioGroup tabs = (RadioGroup) mine.findViewById(R.id.rg_segments);
        RadioButton first = (RadioButton) tabs.getChildAt(0);
        assertTrue(first.isChecked());
        assertEquals("未完成", first.getText().toString());
        ViewPager pages = (ViewPager) mine.findViewById(R.id.viewpager);
        // The fragment comes from the adapter at the pager's current index, which ties the checked
        // first tab to the page actually shown.
        assertTrue(((FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()) instanceof ExamUnfinishedFragment);
    }

    @Test
    public void droppingAPapersUnfinishedExerciseKeepsTheFinishedOne() throws Exception {
        ExamDAO dao = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
        // Two starts and one finish on paper 213901 with the same last argument leave a finished
        // record with id 213902 and an unfinished one; the delete must drop only the unfinished
        // one.
        dao.startExercise(213901L, "真题", 1, 1, 1L, 2L, 1L, 1010L);
        dao.finishExcercise(213901L, 213902L, 2L, 1L, 1010L);
        dao.startExercise(213901L, "真题", 1, 1, 3L, 2L, 1L, 1010L);

        assertTrue(dao.deleteExcercise(213901L, 1010L));
        // The table is queried directly rather than through the DAO, so the check sees the rows
        // that were actually stored for the paper.
        List<ExcerciseEntity> left = LocalDbManager.getInstance().querySingleTable(
                new AndroidQuery(new WhereUnit("paper_id", "213901")), ExcerciseEntity.class);
        assertEquals(1, left.size());
        assertEquals(Long.valueOf(213902L), left.get(0).getId());
    }
}
