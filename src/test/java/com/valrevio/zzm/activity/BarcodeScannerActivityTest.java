/*
 * Tests BarcodeScannerActivity by passing bar code images straight to decodeImage. setUp starts
 * the reader's server, signs in and opens the scanner through FeedbackNavigator. A code that
 * matches one book opens its detail page and puts it on the reader's shelf. An unknown code shows
 * a not-found text. A code shared by two books opens BookResultListActivity, titled 书籍选择, and
 * choosing a row there opens that book's detail with its id.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valrevio.TestApp;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.service.BookApi;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.bookdetail.BookDetailNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.StandInServer;

/** Scanning a book's bar code (a picture from the album) on the scanner the shelf opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeScannerActivityTest {

    private StandInServer server;
    private BarcodeScannerActivity scanner;

    @Before
    public void setUp() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
        FeedbackNavigator.toBarcodeScannerActivity(RuntimeEnvironment.getApplication());
        scanner = TestApp.open(TestApp.nextScreen(), BarcodeScannerActivity.class, 30);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBooksIsbnPutsItOnTheShelfAndOpensIt() throws Exception {
        // TestApp.barcode turns the ISBN into an image, which decodeImage reads.
        scanner.decodeImage(TestApp.barcode("9787000009028"));

        Intent next = TestApp.nextScreen();
        assertEquals(BookDetailNewActivity.class.getName(), next.getComponent().getClassName());
        // Checks the local shelf database for the reader's USER_ID and book 9012.
        assertTrue(BookApi.getInstance().existBookInDbShelf(Reader.USER_ID, 9012L));
    }

    @Test
    public void anUnknownIsbnSaysSo() throws Exception {
        scanner.decodeImage(TestApp.barcode("9787000009998"));

        // Polls because the not-found text appears only once the lookup has answered.
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return TestApp.texts(scanner).contains("没有找到这本书");
            }
        }));
    }

    @Test
    public void booksSharingAnIsbnAreListedToChooseFrom() throws Exception {
        scanner.decodeImage(TestApp.barcode("9787000009097"));

        // Two books share this ISBN, so the next screen is the list to choose from rather than a
        // detail page.
        final BookResultListActivity list = TestApp.open(TestApp.nextScreen(), BookResultListActivity.class, 30);
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                List<String> shown = TestApp.texts(list);
                return shown.contains("九年级物理全解") && shown.contains("九年级物理精练");
            }
        }));
        assertTrue(TestApp.texts(list).contains("书籍选择"));
    }

    @Test
    public void theBookChosenAmongThoseSharingAnIsbnOpens() throws Exception {
        scanner.decodeImage(TestApp.barcode("9787000009097"));
        final BookResultListActivity list = TestApp.open(TestApp.nextScreen(), BookResultListActivity.class, 30);
        // Waits until the row is shown before searching for it.
        TestApp.waitUntil(() -> TestApp.texts(list).contains("九年级物理精练"));

        View row = TestApp.find(list, "九年级物理精练");
        // Climbs from the title view up to the row that is a direct child of the ListView, because
        // getPositionForView and performItemClick need that row.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView rows = (ListView) row.getParent();
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        Intent next = TestApp.nextScreen();

        // The chosen row's book id is passed on to the detail screen as the bookId extra.
        assertEquals(9014L, next.getLongExtra("bookId", 0));
        BookDetailNewActivity detail = TestApp.open(next, BookDetailNewActivity.class, 30);
        assertTrue(TestApp.texts(detail).toString(), TestApp.shows(detail, "九年级物理精练"));
    }
}
