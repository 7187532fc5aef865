package com.valrevio.kdtk.ui;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.activity.HomeTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The home screen's tab bar. */
@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Reader.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHomeTabsShareTheBarsWidth() throws Exception {
        HomeTabActivity home = Reader.signIn();
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) home.findViewById(R.id.tab_strip);
        // The tab views are the children of the strip's first child, not of the strip itself.
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);

        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Expected left edge is width * i / 3 in integer arithmetic, within 1 pixel. For a
            // 1080-wide strip the lefts are 0, 360 and 720 and each width is 360. The tolerance
            // covers rounding when the width is not a multiple of 3.
            assertEquals("tab " + i, strip.getWidth() * i / 3, tabs.getChildAt(i).getLeft(), 1);
            assertEquals("tab " + i, strip.getWidth() / 3, tabs.getChildAt(i).getWidth(), 1);
        }
    }
}
