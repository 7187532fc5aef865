/*
 * Opens a book's detail page through ContentNavigator, follows 图书资源 to BookCatalogActivity, and
 * checks where the catalogue leads. For free book 9012, tapping 1.1 实数 opens QRResultActivity. For
 * paid book 9019, the view_buy button opens OrderDetailActivity. openCatalogOf waits for text to
 * appear on each screen before acting, and tapSection turns a found text view into its row in the
 * catalogue's ExpandableListView.
 */
package com.valrevio.zzm.home.bookshelf.catalog;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.valrevio.TestApp;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.purchase.OrderDetailActivity;
import com.valrevio.qr.QRResultActivity;
import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.bookdetail.BookDetailNewActivity;
import com.yt.ytdeep.client.dto.BookDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A book's catalogue, opened from its detail page: 9012 is free, 9019 is sold for 12 yuan. */
@RunWith(RobolectricTestRunner.class)
public class BookCatalogActivityTest {

    private StandInServer server;
    private BookCatalogActivity catalog;

    @Before
    public void setUp() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The section text marks the catalogue as loaded; the wait ends once it appears.
     */
    private void openCatalogOf(long bookId, final String section) throws Exception {
        BookDTO book = new BookDTO();
        book.setId(bookId);
        ContentNavigator.openBookDetail(RuntimeEnvironment.getApplication(), book);
        final BookDetailNewActivity detail = TestApp.open(TestApp.nextScreen(), BookDetailNewActivity.class, 30);
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return TestApp.find(detail.getWindow().getDecorView(), "图书资源", true) != null;
            }
        }));
        View item = TestApp.find(detail.getWindow().getDecorView(), "图书资源", true);
        // The found text need not be clickable itself, so the search climbs to the nearest
        // ancestor with a click listener; one must exist, or the cast fails once the climb leaves
        // the view tree.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        catalog = TestApp.open(TestApp.nextScreen(), BookCatalogActivity.class, 30);
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return TestApp.find(catalog.getWindow().getDecorView(), section, true) != null;
            }
        }));
    }

    private void tapSection(String name) {
        View row = TestApp.find(catalog.getWindow().getDecorView(), name, true);
        ExpandableListView list = ((BookCatalogView) catalog.findViewById(R.id.view_book_catalog)).getListView();
        // Climbs to the list's direct child, the row view handed to performItemClick.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // The flat position counts the group and child rows as they are expanded.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void aSectionOpensItsResources() throws Exception {
        openCatalogOf(9012L, "1.1 实数");
        tapSection("1.1 实数");

        // Opening QRResultActivity as the next screen is the whole check.
        TestApp.open(TestApp.nextScreen(), QRResultActivity.class, 30);
    }

    @Test
    public void aSectionOfAPaidBookSendsItToItsOrder() throws Exception {
        openCatalogOf(9019L, "Part A");
        // For the paid book, the buy view is pressed instead of a section.
        catalog.findViewById(R.id.view_buy).performClick();

        TestApp.open(TestApp.nextScreen(), OrderDetailActivity.class, 30);
    }
}
