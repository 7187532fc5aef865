/*
 * Signs in user 13800000007 against a server seeded from /standin/start.json and opens
 * HomeTabActivity. Tab contents are read by finding the fragment of a given class among the
 * activity's fragments and collecting the texts of its view. The server comes from the TestApp
 * built in signIn and is stopped after each test.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.HomeFragment;
import com.valrevio.zzm.fragment.MeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/** The home tabs of a signed-in user show what the server holds for that user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {

    private StandInServer server;
    private HomeTabActivity home;

    @Before
    public void signIn() throws Exception {
        server = new TestApp("/standin/start.json").server;
        home = TestApp.open(TestApp.signIn("13800000007", "reader7"), HomeTabActivity.class, 60);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The texts a tab's page shows. */
    private List<String> tab(Class<? extends Fragment> page) {
        // Fragments are matched by class, not by position, so the check does not depend on tab
        // order. The first match wins. A missing tab fails with its class name instead of a
        // NullPointerException.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return TestApp.texts(fragment.getView());
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not among the tabs");
    }

    @Test
    public void theShelfTabListsTheUsersBooksFromTheServer() {
        List<String> shelf = tab(HomeFragment.class);
        assertTrue(shelf.toString(), shelf.contains("七年级英语上册"));
        // The second title must be absent, so the shelf shows only what the server holds for this
        // user rather than every title in the seed data.
        assertFalse(shelf.toString(), shelf.contains("八年级物理下册"));
    }

    @Test
    public void theMeTabShowsTheUsersName() throws Exception {
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        TestApp.settle(30);
        List<String> me = tab(MeFragment.class);
        assertTrue(me.toString(), me.contains("小明"));
    }
}
