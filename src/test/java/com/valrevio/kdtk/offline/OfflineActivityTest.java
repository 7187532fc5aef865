/*
 * Checks the offline screens against a media rig that has downloaded resources 1130 and 1120
 * before each test. The first test opens the offline list, taps the book's row and checks its
 * file-count and size summary. It then builds the book screen from the intent that tap started and
 * expects three resource titles. The second test builds the book screen directly with bookId 1101
 * and plays its video. The book helper settles the book screen before its text is read.
 */
package com.valrevio.kdtk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valrevio.TestApp;
import com.valrevio.kdtk.video.VideoPlayerActivity;
import com.valrevio.offline.book.resource.OfflineBookResourceActivity;
import com.valrevio.qr.MediaRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The offline files: the books with downloads, a book's downloaded resources, playing one. */
@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {

    private MediaRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MediaRig();
        rig.signIn();
        rig.download(1130);
        rig.download(1120);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private OfflineBookResourceActivity book(Intent opened) throws Exception {
        OfflineBookResourceActivity book = Robolectric.buildActivity(OfflineBookResourceActivity.class, opened).setup().get();
        TestApp.settle(20);
        return book;
    }

    @Test
    public void theOfflineListShowsTheBookAndTheBookItsDownloads() throws Exception {
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        Intent opened = rig.tapRow(offline, "九年级语文上册");
        assertTrue(TestApp.texts(offline).contains("3个文件，68B"));
        List<String> shown = TestApp.texts(book(opened));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("视频一", "讲义一", "讲义二")));
    }

    @Test
    public void anOfflineVideoOpensThePlayerOnIt() throws Exception {
        OfflineBookResourceActivity book = book(new Intent().putExtra("bookId", 1101L).putExtra("bookName", "九年级语文上册"));
        // The player is built from the intent the video row's tap started, so it receives whatever
        // the book screen put into it.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, rig.tapRow(book, "视频一")).setup().get();
        TestApp.settle(20);
        // The view found by the text 视频 must hold the title of the resource being played.
        assertEquals("视频一", TestApp.find(player, "视频").getText().toString());
    }
}
