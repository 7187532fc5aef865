package com.valrevio.kdtk.user;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.HomeTabActivity;
import com.valrevio.zzm.activity.LoginMultiActivity;
import com.valrevio.zzm.fragment.MeFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * What the account tests add to TestApp: the stand-in server with account.json, signing in that may
 * fail (a toast), the me tab's rows, waits that let the looper run once more after, and the dialog shown.
 */
public final class Accounts {

    private Accounts() {
    }

    public static StandInServer startServer() throws Exception {
        return new TestApp("/standin/account.json").server;
    }

    /** Signs in on the login screen; answers the screen it goes on to (null when it stays). */
    public static Intent signIn(String phone, String password) throws Exception {
        LoginMultiActivity login = TestApp.login(phone, password);
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        return TestApp.nextStartedOrToast();
    }

    /** Signs in and opens the home tabs the login screen goes on to. */
    public static HomeTabActivity home(String phone, String password) throws Exception {
        HomeTabActivity home = TestApp.open(signIn(phone, password), HomeTabActivity.class, 30);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /** Signs in, goes to the home screen's me tab and taps one of its rows. */
    public static void tapMeRow(String phone, String password, int rowId) throws Exception {
        HomeTabActivity home = home(phone, password);
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        TestApp.settle(10);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                fragment.getView().findViewById(rowId).performClick();
                return;
            }
        }
        throw new AssertionError("no me tab");
    }

    /** Waits (up to 10 s) until the check holds, and lets the main looper run once more. */
    public static void await(TestApp.Check check) throws Exception {
        TestApp.waitUntil(check);
        TestApp.settle(1);
    }

    /** Waits (up to 10 s) for a toast, and lets the main looper run once more. */
    public static void awaitToast() throws Exception {
        await(new TestApp.Check() {
            @Override
            public boolean done() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    /** The next screen the app starts (waiting up to 10 s), once the main looper has run once more; null when none. */
    public static Intent nextStarted() throws Exception {
        Intent next = TestApp.nextStarted();
        TestApp.settle(1);
        return next;
    }

    /** Opens the screen the app started next, which must be of the given class. */
    public static <T extends Activity> T open(Class<T> screen) throws Exception {
        return TestApp.open(nextStarted(), screen, 5);
    }

    /** Taps the shown view with this text under root. */
    public static void tap(View root, String text) {
        TextView view = TestApp.find(root, text, true);
        assertNotNull("nothing shows " + text + " in " + TestApp.texts(root), view);
        view.performClick();
    }

    /** The dialog shown last. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }
}
