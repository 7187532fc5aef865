/*
 * Checks that a word typed into the search screen lists both books and lessons whose names contain
 * it. The test starts the reader's server, signs in, opens the search screen through
 * ContentNavigator, and then polls the screen's texts until a 数学 book and a 数学 lesson both appear.
 */
package com.valrevio.search;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.valrevio.TestApp;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

/** The book and lesson search, with the server's 九年级 books and lessons. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWordFindsTheBooksAndLessonsNamedWithIt() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
        // The search screen is reached through the navigator, and the intent it started is then
        // opened.
        ContentNavigator.open(RuntimeEnvironment.getApplication(), 2, 0);
        final SearchActivity search = TestApp.open(TestApp.nextScreen(), SearchActivity.class, 30);

        ((EditText) search.findViewById(R.id.btn_search)).setText("数学");

        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                List<String> shown = TestApp.texts(search);
                // Matching against the joined list text also accepts a title that sits inside a
                // longer line of text.
                return shown.toString().contains("九年级数学上册") && shown.toString().contains("九年级数学同步课");
            }
        }));
    }
}
