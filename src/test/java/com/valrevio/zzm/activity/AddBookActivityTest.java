/*
 * Tests adding a book through AddBookActivity, reached from the shelf's add tile. setUp signs in,
 * polls the home shelf grid until BookShelfView reports an add tile, clicks that position and
 * opens the screen it starts. One test types a keyword and expects a matching title, then types a
 * word with no match and expects the not-found text. The other taps the scan icon at the input's
 * right end, supplies an ISBN and expects the same book.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.view.BookShelfView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** Adding a book from the shelf's add tile: by its name or by scanning its bar code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddBookActivityTest {

    private StandInServer server;
    private AddBookActivity addBook;

    @Before
    public void setUp() throws Exception {
        server = Reader.startServer();
        HomeTabActivity home = Reader.signIn();
        final BookShelfView shelfView = (BookShelfView) home.findViewById(R.id.view_book_shelf);
        final GridView shelf = (GridView) home.findViewById(R.id.grid_shelf);
        // A one-element array lets the anonymous Check record the position it finds; -1 means none
        // has been found yet.
        final int[] add = {-1};
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                // Every position is scanned on each poll, so if several report the add tile, the
                // last one wins.
                for (int i = 0; i < shelf.getCount(); i++) {
                    if (shelfView.isAddItem(i)) {
                        add[0] = i;
                    }
                }
                return add[0] >= 0;
            }
        }));
        // Clicked by position and item id, the way the grid's own click would be, with no view
        // passed in.
        shelf.performItemClick(null, add[0], shelf.getItemIdAtPosition(add[0]));
        addBook = TestApp.open(TestApp.nextScreen(), AddBookActivity.class, 30);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aKeywordListsTheBooksItNamesAndOneWithoutMatchSaysSo() throws Exception {
        EditText input = (EditText) addBook.findViewById(R.id.btn_search);
        input.setText("数学");
        assertTrue(TestApp.shows(addBook, "九年级数学上册"));

        input.setText("音乐");
        assertTrue(TestApp.shows(addBook, "没有找到相关图书"));
    }

    @Test
    public void aScannedBarCodeSearchesItsBook() throws Exception {
        // The scan icon at the input's right end.
        EditText input = (EditText) addBook.findViewById(R.id.btn_search);
        long now = SystemClock.uptimeMillis();
        // Two pixels inside the right edge and 5 down, on the icon; ACTION_DOWN and ACTION_UP 50
        // ms apart make a single tap.
        float x = input.getWidth() - 2;
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        // Supplies 9787000009028 as the result of the scan that the tap started.
        TestApp.scanBarcodeFor(addBook, "9787000009028");

        assertTrue(TestApp.shows(addBook, "九年级数学上册"));
    }
}
