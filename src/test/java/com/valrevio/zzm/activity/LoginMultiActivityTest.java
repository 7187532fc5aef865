/*
 * Exercises LoginMultiActivity's phone-and-password sign-in against a server seeded from
 * /standin/start.json. The signIn helper fills the account and password views, taps the login
 * button and returns the next started intent. When the login only shows a toast, that intent is
 * null. Each test checks the intent together with UserManager's state and the latest toast.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valrevio.TestApp;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.zzm.R;
import com.valrevio.zzm.view.AccountItemView;
import com.valrevio.zzm.view.PasswordItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Signing in by phone and password against the stand-in server, which holds user 13800000007. */
@RunWith(RobolectricTestRunner.class)
public class LoginMultiActivityTest {

    private StandInServer server;
    private LoginMultiActivity login;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer("/standin/start.json");
        login = Robolectric.buildActivity(LoginMultiActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent signIn(String phone, String password) throws Exception {
        ((AccountItemView) login.findViewById(R.id.account)).setAccount(phone);
        ((PasswordItemView) login.findViewById(R.id.pwd)).setPassword(password);
        login.findViewById(R.id.login).performClick();
        // The result is null when the login shows a toast instead of starting a screen; both
        // failure tests rely on that.
        return TestApp.nextStartedOrToast();
    }

    @Test
    public void theStoredPhoneAndPasswordLandOnTheHomeTabs() throws Exception {
        Intent next = signIn("13800000007", "reader7");

        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
        // The id 7 comes from the server's record for this phone, so the session itself was
        // stored, not just the screen changed.
        assertEquals(Long.valueOf(7), UserManager.getInstance().getUserId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStays() throws Exception {
        Intent next = signIn("13800000007", "wrong-password");

        assertNull(next);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the user counted as a visitor.
        assertTrue(UserManager.getInstance().isVisitorNew());
    }

    @Test
    public void anEmptyPhoneIsRefusedBeforeAnyRequest() throws Exception {
        Intent next = signIn("", "reader7");

        assertNull(next);
        // The toast must be InputValidator's error tip. The length check keeps the test from
        // passing if both texts were empty.
        assertEquals(com.valrevio.kdtk.validation.InputValidator.getErrorTip(), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }
}
