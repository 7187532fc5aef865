/*
 * Opens the points page inside FragContainerActivity for a fresh session seeded from study.json,
 * then drives it by button text. The first test checks that a second check-in on the same day is
 * refused with a toast and leaves the balance at 5. The other two tests check in first and then
 * open the ranking or the journal, so each expects the entry that check-in created.
 */
package com.valrevio.pointtask;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valrevio.common.FragContainerActivity;
import com.valrevio.TestApp;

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

    private TestApp session;
    private FragmentActivity points;

    @Before
    public void openThePointsPage() throws Exception {
        session = new TestApp("/standin/study.json");
        TestApp.signIn("13800001010", "study10");
        points = TestApp.open(new Intent(session.app, FragContainerActivity.class)
                .putExtra("type", FragContainerActivity.TYPE_POINT_TASK), FragContainerActivity.class, 60);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Clicks the first view whose text matches the button text, then settles so the request and
     * the redraw finish before the caller reads texts; found.get(0) throws when nothing matches.
     */
    private void press(FragmentActivity screen, String button) throws InterruptedException {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        TestApp.settle(60);
    }

    @Test
    public void checkInCountsOnceADay() throws Exception {
        press(points, "签到");
        assertTrue(TestApp.texts(points).contains("积分余额：5"));
        press(points, "签到");
        assertTrue(ShadowToast.showedToast("今天已经签到过了"));
        // Still 5, so the refused second check-in added no points.
        assertTrue(TestApp.texts(points).contains("积分余额：5"));
    }

    @Test
    public void theRankingShowsTheUsersPlace() throws Exception {
        press(points, "签到");
        press(points, "积分排行");
        List<String> ranking = TestApp.texts(TestApp.open(TestApp.nextStarted(), FragContainerActivity.class, 60));
        // The user's place, name and points are read from the ranking screen opened by the button,
        // which is the next activity started.
        assertTrue(ranking.toString(), ranking.contains("我：第1名  小红  5积分"));
    }

    @Test
    public void theJournalListsTheCheckIn() throws Exception {
        press(points, "签到");
        press(points, "积分明细");
        List<String> journal = TestApp.texts(TestApp.open(TestApp.nextStarted(), FragContainerActivity.class, 60));
        // The size guard keeps get(2) from throwing, so a short journal fails with its contents
        // printed instead of an exception.
        assertTrue(journal.toString(), journal.size() > 2 && journal.get(2).endsWith("签到  +5"));
    }
}
