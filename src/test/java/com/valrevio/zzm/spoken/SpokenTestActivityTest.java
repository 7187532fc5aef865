/*
 * Runs the spoken test screen for book 9011 against a server started by Reader, with the user
 * signed in through Reader. Both tests start from BookNavigator.toSpokenTestActivity, build
 * SpokenTestActivity from TestApp.nextScreen(), and wait with TestApp.waitUntil for the lesson's
 * sentences to show. One records the first sentence and expects the rating to fail with a toast.
 * The other ends the screen through finish() and a full lifecycle, then expects it to have left
 * the EventBus and cleared SpokenDataManager's data. tearDown stops the server each test started.
 */
package com.valrevio.zzm.spoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.valrevio.TestApp;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.navigation.BookNavigator;
import com.valrevio.zzm.spoken.data.SpokenDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The spoken test of 九年级英语点读 (9011): Lesson 1 holds two sentences. */
@RunWith(RobolectricTestRunner.class)
public class SpokenTestActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSentencesAreListedAndARecordingIsRatedOrTheFailureTold() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
        BookNavigator.toSpokenTestActivity(RuntimeEnvironment.getApplication(), 9011L);
        final SpokenTestActivity spoken = TestApp.open(TestApp.nextScreen(), SpokenTestActivity.class, 30);
        // The test gives window focus by hand here; the second test does not, and it still waits
        // only for the first sentence.
        spoken.onWindowFocusChanged(true);
        // The assert fails when waitUntil reports false, as it must when both sentences never
        // show.
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return TestApp.texts(spoken).contains("Hello, Li Lei.") && TestApp.texts(spoken).contains("Goodbye, Han Mei.");
            }
        }));

        // The first sentence's card is open: record, then stop to have it rated.
        View card = ((ListView) spoken.findViewById(R.id.list_spoken)).getChildAt(0);
        // Record is clicked and the screen settles for 20, then the wave view is clicked to stop.
        // Both views are looked up inside this card, not in the whole screen.
        card.findViewById(R.id.iv_record).performClick();
        TestApp.settle(20);
        card.findViewById(R.id.wave_view).performClick();

        // No evaluation service can be had here (the evaluator's stand-in).
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                // Any toast ends the wait; its text is then compared, so a different message fails
                // with both texts shown by assertEquals.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        assertEquals("网络不可用，评测失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSpokenTestClosedOtherwiseThanByBackLetsGoOfItsData() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
        BookNavigator.toSpokenTestActivity(RuntimeEnvironment.getApplication(), 9011L);
        ActivityController<SpokenTestActivity> opened = Robolectric.buildActivity(SpokenTestActivity.class,
                TestApp.nextScreen()).setup();
        final SpokenTestActivity spoken = opened.get();
        // The same kind of wait as in the first test, written as a lambda and checking the first
        // sentence only.
        assertTrue(TestApp.waitUntil(() -> TestApp.texts(spoken).contains("Hello, Li Lei.")));

        // finish() followed by pause, stop and destroy through the controller takes the screen
        // down without onBackPressed. The asserts then check that this path unregistered it from
        // EventBus and left no data in SpokenDataManager.
        spoken.finish();
        opened.pause().stop().destroy();
        assertFalse(EventBus.isRegistered(spoken));
        assertNull(SpokenDataManager.getInstance().getSpokenDto());
    }
}
