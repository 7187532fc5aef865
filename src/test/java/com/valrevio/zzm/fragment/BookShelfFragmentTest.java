/*
 * Signs in user 9001, finds 九年级英语点读 on the home screen's shelf grid, and checks two things.
 * Clicking the book opens its detail page. Removing it in edit mode takes it off the grid and
 * removes the server's userbooksservice row for book 9011. Setup waits until a grid child shows
 * the book, so both tests start with it listed, and position() turns the matching child's index
 * into an adapter position.
 */
package com.valrevio.zzm.fragment;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.activity.HomeTabActivity;
import com.valrevio.zzm.bookdetail.BookDetailNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The shelf tab of user 9001, whose shelf holds 九年级英语点读 on the server. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    private static final String BOOK = "九年级英语点读";

    private StandInServer server;
    private HomeTabActivity home;
    private GridView shelf;

    @Before
    public void setUp() throws Exception {
        server = Reader.startServer();
        home = Reader.signIn();
        shelf = (GridView) home.findViewById(R.id.grid_shelf);
        assertTrue("the shelf lists the server's book", TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return position(BOOK) >= 0;
            }
        }));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Where the book stands on the shelf; -1 if it is not there. */
    private int position(String name) {
        // Only children that are laid out are searched, so a book scrolled out of view gives -1.
        for (int i = 0; i < shelf.getChildCount(); i++) {
            if (TestApp.texts(shelf.getChildAt(i)).contains(name)) {
                // Adds the first visible position to turn a child index into an adapter position;
                // for example, child 2 with the first visible position at 5 gives 7.
                return shelf.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    @Test
    public void aBookOnTheShelfOpensItsDetail() throws Exception {
        int at = position(BOOK);
        shelf.performItemClick(shelf.getChildAt(at), at, shelf.getItemIdAtPosition(at));

        final BookDetailNewActivity detail = TestApp.open(TestApp.nextScreen(), BookDetailNewActivity.class, 30);
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return TestApp.texts(detail).contains(BOOK);
            }
        }));
    }

    @Test
    public void aBookRemovedInEditModeLeavesTheShelf() throws Exception {
        int at = position(BOOK);
        // The long press is made through the grid's own listener rather than by a touch gesture;
        // the delete button is pressed next.
        shelf.getOnItemLongClickListener().onItemLongClick(shelf, shelf.getChildAt(at), at, shelf.getItemIdAtPosition(at));
        // The delete button is looked up from the window's decor view, not from the grid.
        home.getWindow().getDecorView().findViewById(R.id.btn_delete).performClick();
        TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定", true).performClick();

        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                // Both conditions sit in one wait, so it ends only when the grid and the server
                // agree that the book is gone.
                return position(BOOK) < 0
                        && server.find("userbooksservice", JSONObject.parseObject("{\"userId\": 9001, \"bookId\": 9011}")).isEmpty();
            }
        }));
    }
}
