/*
 * Checks the AR book list for user 1501, using the server set up from the
 * "/standin/listhosts.json" configuration. The first test expects the list to show only the user's
 * AR books, searches for "化学AR" from the add panel, taps the first result and waits until the
 * server holds a shelf record for book 1515. It then goes back and expects both books listed. The
 * second test scans a barcode instead of typing and expects book 1516 to be added the same way.
 */
package com.valrevio.zzm.lib.ar;

import static com.valrevio.TestApp.waitForShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.kdtk.R;
import com.valrevio.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The AR book list shows the user's AR books; a book found by its name or its scanned barcode is added to them. */
@RunWith(RobolectricTestRunner.class)
public class ARBookActivityTest {

    /**
     * Holds the running server, which the tests query through user.server, and is stopped after
     * every test.
     */
    private TestApp user;

    @Before
    public void signIn() throws Exception {
        user = new TestApp("/standin/listhosts.json");
        TestApp.signIn("13800001501", "host1501");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /**
     * Search results and the user's books are both shown in a ListView inside the fragment
     * container, and this takes the first one found.
     */
    private static ListView list(Activity activity) {
        return TestApp.first(activity.findViewById(R.id.fragment), ListView.class);
    }

    @Test
    public void listsTheUsersArBooksAndAddsOneFoundByName() throws Exception {
        ARBookActivity books = Robolectric.buildActivity(ARBookActivity.class).setup().get();
        List<String> texts = waitForShown(books, "物理AR实验");
        assertTrue(texts.toString(), texts.contains("物理AR实验"));
        // A book with no AR content is not in the user's list, so it must not appear here.
        assertFalse(texts.toString(), texts.contains("七年级数学上册"));

        books.findViewById(R.id.img_add).performClick();
        TestApp.tick(5);
        // Tapping img_add must make the ly_search panel visible before the input is used.
        assertEquals(View.VISIBLE, books.findViewById(R.id.ly_search).getVisibility());
        EditText input = (EditText) books.findViewById(R.id.input);
        input.setText("化学AR");
        // The search runs on the keyboard's search action, not on a button tap.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        texts = waitForShown(books, "化学AR实验");
        assertTrue(texts.toString(), texts.contains("化学AR实验"));
        ListView found = list(books);
        // The tap goes to row 0, so the wanted book must be the first result.
        found.performItemClick(found.getChildAt(0), 0, 0);
        JSONObject shelf = new JSONObject();
        shelf.put("userId", 1501);
        shelf.put("bookId", 1515);
        // Adding happens through the server, so the test polls for a userbooksservice record with
        // this userId and bookId; the next assert allows exactly one, so a duplicate add would
        // fail.
        TestApp.waitUntil(1000, 10, () -> !user.server.find("userbooksservice", shelf).isEmpty());
        assertEquals(1, user.server.find("userbooksservice", shelf).size());

        // Going back closes the search and shows the user's list again, which now holds the added
        // book too.
        books.onBackPressed();
        texts = waitForShown(books, "物理AR实验");
        assertTrue(texts.toString(), texts.contains("物理AR实验"));
        assertTrue(texts.toString(), texts.contains("化学AR实验"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addsABookFoundByItsScannedBarcode() throws Exception {
        ARBookActivity books = Robolectric.buildActivity(ARBookActivity.class).setup().get();
        books.findViewById(R.id.img_add).performClick();
        TestApp.tick(5);
        books.findViewById(R.id.button).performClick();
        // The barcode digits select book 1516, checked on the server below.
        TestApp.scanBarcodeFor(books, "9787000015166");
        List<String> texts = waitForShown(books, "生物AR实验");
        assertTrue(texts.toString(), texts.contains("生物AR实验"));
        // The earlier test's "化学AR实验" is missing here, which shows the list holds only the scan
        // result.
        assertFalse(texts.toString(), texts.contains("化学AR实验"));

        ListView found = list(books);
        found.performItemClick(found.getChildAt(0), 0, 0);
        JSONObject shelf = new JSONObject();
        shelf.put("userId", 1501);
        shelf.put("bookId", 1516);
        TestApp.waitUntil(1000, 10, () -> !user.server.find("userbooksservice", shelf).isEmpty());
        assertEquals(1, user.server.find("userbooksservice", shelf).size());
    }
}
