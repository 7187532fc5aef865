/*
 * Checks the personal menu by clicking each row and reading the Intent it started, without opening
 * most of the target screens. Before each test a TestApp session is made from
 * /standin/listhosts.json, a user is signed in, and UserSettingActivity is built and set up
 * directly with Robolectric. click() hands back the next started intent that Robolectric recorded.
 * Two of the SimpleActivity intents are then built into real screens to check what they list, and
 * tearDown stops the session.
 */
package com.valrevio.zzm.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valrevio.kdtk.activity.TabPagerActivity;
import com.valrevio.kdtk.activity.list.SimpleActivity;
import com.valrevio.kdtk.activity.list.StudyCardActivity;
import com.valrevio.kdtk.activity.setting.SettingActivity;
import com.valrevio.kdtk.baidu.player.recourd.VideoRecourdActivity;
import com.valrevio.kdtk.circle.CircleActivityMyAnswer;
import com.valrevio.kdtk.circle.CircleActivityMyQuestion;
import com.valrevio.zzm.R;
import com.valrevio.TestApp;
import com.valrevio.zzm.activity.UserInfoActivity;
import com.valrevio.zzm.lib.activity.list.SelfFavoriteListActivity;
import com.valrevio.zzm.lib.activity.list.SelfListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The personal menu shows the signed-in user and each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    private TestApp user;
    private UserSettingActivity menu;

    @Before
    public void open() throws Exception {
        user = new TestApp("/standin/listhosts.json");
        TestApp.signIn("13800001501", "host1501");
        menu = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /**
     * getNextStartedActivity takes the recorded intent off the queue, so each click must be read
     * before the next one; a row that starts nothing gives null and the caller fails on it.
     */
    private Intent click(int row) {
        menu.findViewById(row).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        List<String> texts = TestApp.shown(menu);
        // The menu must show 小红 for the signed-in account; TestApp.shown gives the texts on
        // screen, and the list is the failure message.
        assertTrue(texts.toString(), texts.contains("小红"));

        // The classroom, books and mistake rows are told apart by int extras rather than by class:
        // classroom must carry type 1 and which 1, books which 2, and mistake type 2. getIntExtra
        // defaults to 0, so a missing extra also fails.
        Intent classroom = click(R.id.button_classroom);
        assertEquals(SimpleActivity.class.getName(), classroom.getComponent().getClassName());
        assertEquals(1, classroom.getIntExtra("type", 0));
        assertEquals(1, classroom.getIntExtra("which", 0));
        Intent books = click(R.id.button_books);
        assertEquals(SimpleActivity.class.getName(), books.getComponent().getClassName());
        assertEquals(2, books.getIntExtra("which", 0));
        assertEquals(2, click(R.id.button_mistake).getIntExtra("type", 0));

        // Each pair is a row id and the activity class that row must open; the ids are boxed as
        // Integer here and cast back for click().
        Object[][] rows = {
                {R.id.button_nick, UserInfoActivity.class},
                {R.id.button_setting, SettingActivity.class},
                {R.id.button_studycard, StudyCardActivity.class},
                {R.id.button_collect, SelfFavoriteListActivity.class},
                {R.id.button_exercise, TabPagerActivity.class},
                {R.id.button_question, CircleActivityMyQuestion.class},
                {R.id.button_answer, CircleActivityMyAnswer.class},
                {R.id.button_video_record, VideoRecourdActivity.class},
        };
        for (Object[] row : rows) {
            assertEquals(((Class<?>) row[1]).getName(), click((Integer) row[0]).getComponent().getClassName());
        }

        // The classroom intent read earlier is built into a real SimpleActivity; waitForShown
        // waits for 化学兴趣班, and the shown texts must then also hold 课堂.
        SimpleActivity classes = Robolectric.buildActivity(SimpleActivity.class, classroom).setup().get();
        texts = TestApp.waitForShown(classes, "化学兴趣班");
        assertTrue(texts.toString(), texts.contains("化学兴趣班"));
        assertTrue(texts.toString(), texts.contains("课堂"));
    }

    @Test
    public void theBooksRowListsTheUsersBooks() throws Exception {
        // The books row's SimpleActivity must show 书籍 with 七年级数学上册 and 物理AR实验. It must not show
        // 九年级化学上册, nor the classroom list's 化学兴趣班.
        SimpleActivity books = Robolectric.buildActivity(SimpleActivity.class, click(R.id.button_books)).setup().get();
        List<String> texts = TestApp.waitForShown(books, "七年级数学上册");
        assertTrue(texts.toString(), texts.contains("书籍"));
        assertTrue(texts.toString(), texts.contains("物理AR实验"));
        assertFalse(texts.toString(), texts.contains("九年级化学上册"));
        assertFalse(texts.toString(), texts.contains("化学兴趣班"));
    }
}
