/*
 * Opens click-read book 9011 for a signed-in reader and checks four things. The page picture
 * loads. Taps on the upper and lower parts of the page start the matching track on a MediaPlayer.
 * The catalogue jumps to Lesson 2. A whole-book download on Wi-Fi leaves a file for resource 9201.
 * Setup hands bindService a created ClickReadPlayerService, registers both sound URLs with
 * ShadowMediaPlayer, collects every player created, writes a cached page picture, and starts a
 * local HttpServer that answers each path with the path itself. The first page of clickread record
 * 9101 is then pointed at that server before the book is opened.
 */
package com.valrevio.zzm.clickread;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valrevio.TestApp;
import com.valrevio.kdtk.util.AudioPathUtil;
import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.clickread.activity.ClickReadActivity;
import com.valrevio.zzm.clickread.manager.ClickReadDataManager;
import com.valrevio.zzm.clickread.service.ClickReadPlayerService;
import com.valrevio.zzm.clickread.widget.ClickReadPageView;
import com.valrevio.zzm.navigation.BookNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The click-read book 9011 read by a signed-in user: its page 9113 (Lesson 1) shows, with the
 * tracks Hello (upper part, resource 9201) and Goodbye (lower part, resource 9202); page 9115 is
 * Lesson 2.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickReadActivityTest {

    /**
     * Data sources registered with ShadowMediaPlayer; plays() compares the player's source against
     * them.
     */
    private static final String HELLO = "http://sound.standin/9201.mp3";
    private static final String GOODBYE = "http://sound.standin/9202.mp3";

    private StandInServer server;
    /**
     * Players in the order they were created; plays() checks only the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private ClickReadActivity reading;
    private HttpServer files;

    @Before
    public void setUp() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The player service the page binds to, as Android hands it over.
        ClickReadPlayerService service = Robolectric.buildService(ClickReadPlayerService.class).create().get();
        // Without this, Robolectric has no binder to return when the activity binds with this
        // intent; the binder comes from the created service's onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClickReadPlayerService.class),
                new ComponentName(app, ClickReadPlayerService.class), service.onBind(null));
        for (String sound : new String[] {HELLO, GOODBYE}) {
            // Each sound is registered with a 10000 ms duration and no preparation delay, so
            // ShadowMediaPlayer accepts it as a data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // The page's picture, as an earlier reading kept it.
        File picture = new File(AudioPathUtil.getClickReadCacheDir() + "/9101/9301");
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Where the page pictures and sounds are fetched from.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body is the request path in UTF-8; for example, a request for /9201.mp3 is
                // answered with those 9 bytes.
                byte[] body = exchange.getRequestURI().getPath().getBytes("UTF-8");
                // The exact length is sent, so the response has a fixed length.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        files.start();
        String at = "http://127.0.0.1:" + files.getAddress().getPort();
        // The first chapter's first section's first page; its URLs are changed here, before the
        // book is opened.
        JSONObject page = server.byId("clickread", 9101L).getJSONArray("chapters").getJSONObject(0)
                .getJSONArray("sections").getJSONObject(0).getJSONArray("pages").getJSONObject(0);
        page.put("imgUrl", at + "/9301.png");
        // Only the first track's URL is set to the local server.
        page.getJSONArray("tracks").getJSONObject(0).put("url", at + "/9201.mp3");
        BookNavigator.toClickReadActivity(app, 9011L, null, null);
        reading = TestApp.open(TestApp.nextScreen(), ClickReadActivity.class, 30);
        // The focus callback is invoked directly rather than left to setup().
        reading.onWindowFocusChanged(true);
    }

    @After
    public void tearDown() {
        files.stop(0);
        server.stop();
    }

    /**
     * Depth-first search that returns the first page view found; isShown skips any that is not
     * VISIBLE itself or through an ancestor, and null means none is shown.
     */
    private static ClickReadPageView shownPage(View view) {
        if (view instanceof ClickReadPageView && view.isShown()) {
            return (ClickReadPageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ClickReadPageView found = shownPage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Down and up at the same point, 50 ms apart, dispatched straight to the view, so x and y are
     * in the view's own coordinates.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits until the player plays the sound. */
    private boolean plays(final String sound) throws Exception {
        return TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                if (players.isEmpty()) {
                    return false;
                }
                MediaPlayer player = players.get(players.size() - 1);
                ShadowMediaPlayer shadow = Shadow.extract(player);
                // The player must both hold the sound and be playing; a player only set to the
                // sound does not count.
                return DataSource.toDataSource(sound).equals(shadow.getDataSource()) && player.isPlaying();
            }
        });
    }

    @Test
    public void thePageShowsAndATapSetsTheTracksSoundOnThePlayer() throws Exception {
        assertTrue("the page's picture shows", TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                ClickReadPageView page = shownPage(reading.getWindow().getDecorView());
                return page != null && page.isLoadImageSuccess();
            }
        }));
        ClickReadPageView page = shownPage(reading.getWindow().getDecorView());
        // 1/2 is read as the first of two pages.
        assertTrue(TestApp.texts(reading).toString(), TestApp.texts(reading).contains("1/2"));

        // Taps at 30% of the width, first at 20% of the height (upper part, Hello) and then at 70%
        // (lower part, Goodbye); on a 200×300 view these land at (60, 60) and (60, 210).
        tap(page, page.getWidth() * 0.3f, page.getHeight() * 0.2f);
        assertTrue("Hello plays", plays(HELLO));
        tap(page, page.getWidth() * 0.3f, page.getHeight() * 0.7f);
        assertTrue("Goodbye plays", plays(GOODBYE));
    }

    @Test
    public void theCatalogueOpensASectionsPage() throws Exception {
        assertTrue(TestApp.shows(reading, "1/2"));
        reading.findViewById(R.id.iv_catalog).performClick();
        assertTrue(TestApp.shows(reading, "Lesson 2"));
        TestApp.find(reading.getWindow().getDecorView(), "Lesson 2", true).performClick();

        assertTrue(TestApp.shows(reading, "2/2"));
    }

    @Test
    public void theWholeBookDownloadsOnWifi() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected Wi-Fi network before the download is asked for.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(TestApp.shows(reading, "1/2"));
        reading.findViewById(R.id.iv_catalog).performClick();
        reading.findViewById(R.id.btn_cache_whole_book).performClick();

        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                // The download button's label beginning with 删除离线资源 marks the download as done.
                return ((TextView) reading.findViewById(R.id.btn_cache_whole_book)).getText().toString()
                        .startsWith("删除离线资源");
            }
        }));
        // Resource 9201's file is looked up through ClickReadDataManager by the path /9201.
        assertTrue(ClickReadDataManager.getInstance().getResourceDownloadFile("/9201").exists());
    }
}
