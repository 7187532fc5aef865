/*
 * Opens the detail page of book 9012 through ContentNavigator for a signed-in reader, and checks
 * three things. Adding the book records a userbooksservice row for user 9001. On the rendered page
 * the cover stands apart from the header, and the 图书资源 label can be read against its panel. The
 * more menu leads to the recommended books. Setup waits until the page shows 图书资源. The colour test
 * draws the decor view into a 480×800 bitmap under native graphics and samples single pixels.
 */
package com.valrevio.zzm.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.activity.BookRecommendActivity;
import com.yt.ytdeep.client.dto.BookDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The detail page of 九年级数学上册 (9012, a book with resources, not on the user's shelf). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookDetailNewActivityTest {

    private StandInServer server;
    private BookDetailNewActivity detail;

    @Before
    public void setUp() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
        BookDTO book = new BookDTO();
        book.setId(9012L);
        ContentNavigator.openBookDetail(RuntimeEnvironment.getApplication(), book);
        detail = TestApp.open(TestApp.nextScreen(), BookDetailNewActivity.class, 30);
        assertTrue(TestApp.shows(detail, "图书资源"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addToShelfPutsTheBookOnTheUsersShelf() throws Exception {
        detail.findViewById(R.id.btn_add).performClick();

        assertTrue(TestApp.shows(detail, "已在书架"));
        // The row must pair user 9001 with book 9012.
        assertTrue(!server.find("userbooksservice", JSONObject.parseObject("{\"userId\": 9001, \"bookId\": 9012}")).isEmpty());
    }

    @Test
    public void theCoverStandsOutFromTheHeaderAndTheResourcesPanelFromItsText() throws Exception {
        // The cover (none here: the placeholder) and the header's colour taken from it.
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return detail.findViewById(R.id.view_shadow).getVisibility() == View.VISIBLE;
            }
        }));
        TestApp.settle(100);
        View root = detail.getWindow().getDecorView();
        // Measures and lays out at exactly 480×800, so the window positions read below match the
        // bitmap's pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));

        View cover = detail.findViewById(R.id.iv_image);
        int[] at = new int[2];
        cover.getLocationInWindow(at);
        // The cover's horizontal centre must lie within 1 pixel of 240, half the 480-pixel width.
        assertEquals("the cover stands in the middle", 240, at[0] + cover.getWidth() / 2, 1);
        int coverColour = screen.getPixel(at[0] + cover.getWidth() / 2, at[1] + cover.getHeight() / 2);
        View header = detail.findViewById(R.id.root_view);
        header.getLocationInWindow(at);
        // The header is sampled 2 pixels inside its right edge at half its height, away from the
        // centred cover.
        int headerColour = screen.getPixel(at[0] + header.getWidth() - 2, at[1] + header.getHeight() / 2);
        // Sum of the per-channel differences: for example, 0x808080 against 0x909090 gives
        // 16+16+16 = 48, which fails because the sum must exceed 48.
        int apart = Math.abs(Color.red(coverColour) - Color.red(headerColour))
                + Math.abs(Color.green(coverColour) - Color.green(headerColour))
                + Math.abs(Color.blue(coverColour) - Color.blue(headerColour));
        assertTrue(Integer.toHexString(coverColour) + " on " + Integer.toHexString(headerColour), apart > 48);

        TextView resources = (TextView) TestApp.find(root, "图书资源", true);
        resources.getLocationInWindow(at);
        // The panel is sampled 4 pixels past the label's right end, level with the label's middle.
        int panel = screen.getPixel(at[0] + resources.getWidth() + 4, at[1] + resources.getHeight() / 2);
        // The panel's luminance is the numerator, so the ratio reaches 3 only when the panel is
        // lighter than the text; a white panel with black text gives 1.05 / 0.05 = 21.
        double contrast = (luminance(panel) + 0.05) / (luminance(resources.getCurrentTextColor()) + 0.05);
        assertTrue("contrast " + contrast, contrast >= 3);
    }

    /**
     * Weights the raw 8-bit channels and scales the result to 0..1; the weights sum to 1, so white
     * gives 1.0 and black gives 0.
     */
    private static double luminance(int colour) {
        return (0.2126 * Color.red(colour) + 0.7152 * Color.green(colour) + 0.0722 * Color.blue(colour)) / 255;
    }

    @Test
    public void moreShowsTheBooksRecommendedWithIt() throws Exception {
        detail.findViewById(R.id.ib_more).performClick();
        // The menu item is found by its text in the latest dialog, not by an id.
        TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "图书推荐", true).performClick();

        final BookRecommendActivity recommended = TestApp.open(TestApp.nextScreen(), BookRecommendActivity.class, 30);
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return TestApp.texts(recommended).contains("九年级英语点读");
            }
        }));
    }
}
