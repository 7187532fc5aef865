package com.valrevio.zzm.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevio.base.AppConfig;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.HomeFragment;
import com.valrevio.zzm.fragment.MeFragment;
import com.valrevio.zzm.view.AccountItemView;
import com.valrevio.zzm.view.PasswordItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The home tabs of a signed-in user show what the server holds for that user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest {

    private StandInServer server;
    private HomeTabActivity home;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0, new File(getClass().getResource("/standin/start.json").toURI()));
        System.setProperty(AppConfig.HOST_PROPERTY, server.getHost());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        LoginMultiActivity login = Robolectric.buildActivity(LoginMultiActivity.class).setup().get();
        ((AccountItemView) login.findViewById(R.id.account)).setAccount("13800000007");
        ((PasswordItemView) login.findViewById(R.id.pwd)).setPassword("reader7");
        login.findViewById(R.id.login).performClick();
        Intent toHome = null;
        for (int i = 0; i < 1000 && toHome == null; i++) {
            settle(1);
            toHome = shadowOf(app).getNextStartedActivity();
        }
        home = Robolectric.buildActivity(HomeTabActivity.class, toHome).setup().get();
        settle(60);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static List<String> shownTexts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shownTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
        return texts;
    }

    /** The texts a tab's page shows. */
    private List<String> tab(Class<? extends Fragment> page) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return shownTexts(fragment.getView(), new ArrayList<String>());
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not among the tabs");
    }

    @Test
    public void theShelfTabListsTheUsersBooksFromTheServer() {
        List<String> shelf = tab(HomeFragment.class);
        assertTrue(shelf.toString(), shelf.contains("七年级英语上册"));
        assertFalse(shelf.toString(), shelf.contains("八年级物理下册"));
    }

    @Test
    public void theMeTabShowsTheUsersName() throws Exception {
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        settle(30);
        List<String> me = tab(MeFragment.class);
        assertTrue(me.toString(), me.contains("小明"));
    }
}
