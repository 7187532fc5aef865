/*
 * Checks the recommend tab of the home screen against the server's module titled "初三好书", which
 * holds seven books. setUp starts the server, signs in, moves the home pager to index 1 and polls
 * the view tree until the module is shown, storing it in a field. Both tests then act on that
 * stored view: one taps the first grid book and expects the detail screen, the other taps "more"
 * and expects a list of all seven books.
 */
package com.valrevio.zzm.home.recommend;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.activity.HomeTabActivity;
import com.valrevio.zzm.activity.NewBookResultListActivity;
import com.valrevio.zzm.bookdetail.BookDetailNewActivity;
import com.yt.ytdeep.client.dto.BookDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The recommend tab with the server's module 初三好书 (seven books, more than its grid shows). */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    private StandInServer server;
    /**
     * Set inside the polling check in setUp, so it stays null if the module never appears and
     * assertTrue fails first.
     */
    private View module;

    @Before
    public void setUp() throws Exception {
        server = Reader.startServer();
        final HomeTabActivity home = Reader.signIn();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The module loads after the pager moves, so setUp searches the whole decor view again on
        // each poll.
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                module = moduleTitled(home.getWindow().getDecorView(), "初三好书");
                return module != null;
            }
        }));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search in child order that returns the first BookRecommendView that is shown and
     * whose texts include the title; the isShown test skips copies that are attached but hidden.
     */
    private static View moduleTitled(View view, String title) {
        if (view instanceof com.valrevio.zzm.home.recommend.view.BookRecommendView && view.isShown()
                && TestApp.texts(view).contains(title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = moduleTitled(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aModulesBookOpensItsDetail() throws Exception {
        GridView books = (GridView) module.findViewById(R.id.view_grid);
        // Taps position 0 with id 0, that is, the first book the grid currently holds.
        books.performItemClick(books.getChildAt(0), 0, 0);

        final BookDetailNewActivity detail = TestApp.open(TestApp.nextScreen(), BookDetailNewActivity.class, 30);
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return TestApp.texts(detail).contains("九年级数学上册");
            }
        }));
    }

    @Test
    public void aModulesMoreListsAllItsBooks() throws Exception {
        // "九年级生物" is the seventh book, so its absence here proves the grid shows fewer books than
        // the module has.
        assertTrue(!TestApp.texts(module).contains("九年级生物"));
        module.findViewById(R.id.tv_more).performClick();

        final NewBookResultListActivity list = TestApp.open(TestApp.nextScreen(), NewBookResultListActivity.class, 30);
        assertTrue(TestApp.texts(list).contains("初三好书"));
        final GridView books = (GridView) list.findViewById(R.id.gv_books);
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                // The full list is ready only when it holds all 7 books and index 6, the last one
                // counting from 0, is the BookDTO named "九年级生物".
                return books.getCount() == 7
                        && "九年级生物".equals(((BookDTO) books.getItemAtPosition(6)).getName());
            }
        }));
    }
}
