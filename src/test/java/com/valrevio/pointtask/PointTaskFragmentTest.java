package com.valrevio.pointtask;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valrevio.common.FragContainerActivity;
import com.valrevio.kdtk.StudySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The points page: the day's check-in, the week's ranking and the points journal. */
@RunWith(RobolectricTestRunner.class)
public class PointTaskFragmentTest {

    private StudySession session;
    private FragmentActivity points;

    @Before
    public void openThePointsPage() throws Exception {
        session = new StudySession();
        points = session.open(FragContainerActivity.class, new Intent(session.app, FragContainerActivity.class)
                .putExtra("type", FragContainerActivity.TYPE_POINT_TASK));
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private void press(FragmentActivity screen, String button) throws InterruptedException {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        StudySession.settle(60);
    }

    @Test
    public void checkInCountsOnceADay() throws Exception {
        press(points, "签到");
        assertTrue(StudySession.texts(points).contains("积分余额：5"));
        press(points, "签到");
        assertTrue(ShadowToast.showedToast("今天已经签到过了"));
        assertTrue(StudySession.texts(points).contains("积分余额：5"));
    }

    @Test
    public void theRankingShowsTheUsersPlace() throws Exception {
        press(points, "签到");
        press(points, "积分排行");
        List<String> ranking = StudySession.texts(session.open(FragContainerActivity.class, session.nextStarted()));
        assertTrue(ranking.toString(), ranking.contains("我：第1名  小红  5积分"));
    }

    @Test
    public void theJournalListsTheCheckIn() throws Exception {
        press(points, "签到");
        press(points, "积分明细");
        List<String> journal = StudySession.texts(session.open(FragContainerActivity.class, session.nextStarted()));
        assertTrue(journal.toString(), journal.size() > 2 && journal.get(2).endsWith("签到  +5"));
    }
}
