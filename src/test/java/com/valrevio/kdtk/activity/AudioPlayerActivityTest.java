package com.valrevio.kdtk.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.valrevio.offline.book.resource.OfflineBookResourceActivity;
import com.valrevio.qr.MediaRig;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The audio player opened from a downloaded track's offline row. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    private MediaRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MediaRig();
        rig.signIn();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void anOfflineRowOpensThePlayerShowingItsTrack() throws Exception {
        rig.download(1140);
        OfflineBookResourceActivity offline = Robolectric.buildActivity(OfflineBookResourceActivity.class,
                new Intent().putExtra("bookId", 1101L).putExtra("bookName", "九年级语文上册")).setup().get();
        MediaRig.settle(20);
        Intent opened = rig.tapRow(offline, "音频一");
        rig.bindPlayerService();
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, opened).setup().get();
        MediaRig.settle(20);
        assertEquals("音频一", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
    }
}
