/*
 * Starts GuideActivity with an explicit intent and pages its ViewPager to index 3. The enter
 * button must be hidden before that page and visible on it. Tapping it must start
 * LoginMultiActivity and finish the guide. A StandInServer from Accounts.startServer runs around
 * the test.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valrevio.TestApp;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The first-run guide (reached by its intent): its last page leads a visitor to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Accounts.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLastPagesButtonLeadsToTheLogin() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)).setup().get();
        View enter = guide.findViewById(R.id.btn_enter);
        // Before paging, the enter button is hidden but keeps its layout space (INVISIBLE rather
        // than GONE).
        assertEquals(View.INVISIBLE, enter.getVisibility());

        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
        // settle lets the page change run its listeners before the button's visibility is read.
        TestApp.settle(5);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();

        assertEquals(LoginMultiActivity.class.getName(), Accounts.nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
