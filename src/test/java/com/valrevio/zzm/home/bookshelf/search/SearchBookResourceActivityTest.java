/*
 * Drives the bookshelf search screen for book 9012 against the server that Reader.startServer
 * brings up, with a user signed in through Reader.signIn. Each test opens the search screen
 * through BookNavigator and types "实数" into the search field. The first test only waits for the
 * matching resource to be listed. The second taps that listed row and checks that the player
 * screen opened by the tap shows the same title.
 */
package com.valrevio.zzm.home.bookshelf.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.TestApp;
import com.valrevio.kdtk.activity.AudioPlayerActivity;
import com.valrevio.service.MediaPlayerService;
import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.navigation.BookNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Searching the resources of 九年级数学上册 (9012), whose section 1.1 holds 实数讲解. */
@RunWith(RobolectricTestRunner.class)
public class SearchBookResourceActivityTest {

    /**
     * Each test assigns this field before doing anything else, and tearDown stops whatever server
     * it holds.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWordOfItsTitleFindsTheResource() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
        // The navigator only starts an activity intent; TestApp.nextScreen then picks that intent
        // up so TestApp.open can build the search activity from it.
        BookNavigator.toSearchBookResourceActivity(RuntimeEnvironment.getApplication(), 9012L);
        final SearchBookResourceActivity search = TestApp.open(TestApp.nextScreen(), SearchBookResourceActivity.class, 30);

        ((EditText) search.findViewById(R.id.btn_search)).setText("实数");

        // Results arrive after the text changes rather than at once, so the check is polled until
        // it passes or waitUntil gives up and returns false.
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                // Matching against the joined string finds "实数讲解" inside any longer shown text,
                // not only as an exact entry.
                return TestApp.texts(search).toString().contains("实数讲解");
            }
        }));
    }

    @Test
    public void aTappedResultOpensThatResource() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
        BookNavigator.toSearchBookResourceActivity(RuntimeEnvironment.getApplication(), 9012L);
        final SearchBookResourceActivity search = TestApp.open(TestApp.nextScreen(), SearchBookResourceActivity.class, 30);
        ((EditText) search.findViewById(R.id.btn_search)).setText("实数");
        // The result of the wait is not asserted here; if it times out, find returns null and the
        // parent walk below fails with a NullPointerException instead.
        TestApp.waitUntil(() -> TestApp.find(search, "实数讲解") != null);

        View row = TestApp.find(search, "实数讲解");
        // performItemClick needs the row that is a direct child of the ListView, so the walk
        // climbs from the matched text view until its parent is the list.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView rows = (ListView) row.getParent();
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        // The intent is captured right after the tap, before any other screen can start, so the
        // player is built from the intent the tap produced.
        Intent next = TestApp.nextScreen();

        // MediaPlayerService is bound before the player activity is built from that intent.
        TestApp.bindService(MediaPlayerService.class);
        AudioPlayerActivity player = TestApp.open(next, AudioPlayerActivity.class, 20);
        assertEquals("实数讲解", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
    }
}
