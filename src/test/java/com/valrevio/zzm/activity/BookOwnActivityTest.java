/*
 * Drives the purchased-items screen through Robolectric against a StandInServer that is started
 * before each test and stopped after it. Each test signs in with one phone and password through
 * Accounts.tapMeRow on the Me tab's bought row. It then opens BookOwnActivity and lets pending
 * work run with TestApp.settle. Last, it checks either the texts on screen or the segments of the
 * filter bar.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrevio.TestApp;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.widget.SegmentedBar;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.BookDetailActions;
import standin.StandInServer;

/** Me → 已购买 lists what the signed-in user bought. */
@RunWith(RobolectricTestRunner.class)
public class BookOwnActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Accounts.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBoughtBookAndLessonAreListed() throws Exception {
        Accounts.tapMeRow("13800000081", "reader81", R.id.item_bought);
        BookOwnActivity bought = Accounts.open(BookOwnActivity.class);
        TestApp.settle(100);

        // Texts are gathered from the whole decor view, so a title matches whichever tab or list
        // shows it. The list's toString is the failure message, so a miss prints everything that
        // was on screen.
        List<String> shown = TestApp.texts(bought.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("九年级数学上册"));
        assertTrue(shown.toString(), shown.contains("英语语法精讲"));
    }

    @Test
    public void aRetryAfterTheLessonsFailedShowsEachTabOnce() throws Exception {
        // Replacing the handler for this service and method makes the first lessons request fail,
        // so the screen reaches its network-error tip before the retry.
        server.on("userorderservice", "buyedlessons", request -> {
            throw new StandInServer.Failure("网络不给力");
        });
        Accounts.tapMeRow("13800000081", "reader81", R.id.item_bought);
        BookOwnActivity bought = Accounts.open(BookOwnActivity.class);
        TestApp.settle(100);

        BookDetailActions.register(server); // the lessons answer again
        bought.findViewById(R.id.layout_network_error_tips).performClick();
        TestApp.settle(100);
        // Two segments after the failed load and the retry means the tabs were built once. A
        // larger count would mean the retry added them again.
        assertEquals(2, ((SegmentedBar) bought.findViewById(R.id.rg_books_filter)).getButtonSize());
    }

    @Test
    public void segmentsAddedLaterTakeTheNextPositions() throws Exception {
        Accounts.tapMeRow("13800000081", "reader81", R.id.item_bought);
        BookOwnActivity bought = Accounts.open(BookOwnActivity.class);
        TestApp.settle(100);

        ((SegmentedBar) bought.findViewById(R.id.rg_books_filter)).addButtons("视频", "音频");
        RadioGroup segments = (RadioGroup) bought.findViewById(R.id.rg_segments);
        // With two segments already present, the first added button sits at child index 2 and must
        // carry id 2, so ids follow child positions. Adding buttons must not move the check off
        // the first segment.
        assertEquals(2, segments.getChildAt(2).getId());
        assertTrue(((RadioButton) segments.getChildAt(0)).isChecked());
    }
}
