package com.valrevio.zzm.clickread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valrevio.kdtk.util.AudioPathUtil;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.clickread.activity.ClickReadActivity;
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
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The click-read book 9011 read by a signed-in user: its page 9113 shows, with the tracks Hello
 * (upper part, resource 9201) and Goodbye (lower part, resource 9202).
 */
@RunWith(RobolectricTestRunner.class)
public class ClickReadActivityTest {

    private static final String HELLO = "http://sound.standin/9201.mp3";
    private static final String GOODBYE = "http://sound.standin/9202.mp3";

    private StandInServer server;
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private ClickReadActivity reading;

    @Before
    public void setUp() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The player service the page binds to, as Android hands it over.
        ClickReadPlayerService service = Robolectric.buildService(ClickReadPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ClickReadPlayerService.class),
                new ComponentName(app, ClickReadPlayerService.class), service.onBind(null));
        for (String sound : new String[] {HELLO, GOODBYE}) {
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

        BookNavigator.toClickReadActivity(app, 9011L, null, null);
        reading = Reader.open(Reader.next(), ClickReadActivity.class);
        reading.onWindowFocusChanged(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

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

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits until the player plays the sound. */
    private boolean plays(final String sound) throws Exception {
        return Reader.waitFor(new Reader.Check() {
            @Override
            public boolean done() {
                if (players.isEmpty()) {
                    return false;
                }
                MediaPlayer player = players.get(players.size() - 1);
                ShadowMediaPlayer shadow = Shadow.extract(player);
                return DataSource.toDataSource(sound).equals(shadow.getDataSource()) && player.isPlaying();
            }
        });
    }

    @Test
    public void thePageShowsAndATapSetsTheTracksSoundOnThePlayer() throws Exception {
        assertTrue("the page's picture shows", Reader.waitFor(new Reader.Check() {
            @Override
            public boolean done() {
                ClickReadPageView page = shownPage(reading.getWindow().getDecorView());
                return page != null && page.isLoadImageSuccess();
            }
        }));
        ClickReadPageView page = shownPage(reading.getWindow().getDecorView());
        assertTrue(Reader.texts(reading).toString(), Reader.texts(reading).contains("1/1"));

        tap(page, page.getWidth() * 0.3f, page.getHeight() * 0.2f);
        assertTrue("Hello plays", plays(HELLO));
        tap(page, page.getWidth() * 0.3f, page.getHeight() * 0.7f);
        assertTrue("Goodbye plays", plays(GOODBYE));
    }
}
