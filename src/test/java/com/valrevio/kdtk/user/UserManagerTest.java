/*
 * Checks that UserManager's login state comes back after a simulated process restart.
 * startApplication drops the static singleton and BeanManager's cached beans, then runs
 * AndroidBase.init again, while Robolectric's storage for the test stays in place. Each test logs
 * in through initUser, restarts, and reads the state from the new instance. setUp restarts and
 * logs out first, so every test begins as a new visitor.
 */
package com.valrevio.kdtk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valrevio.base.AppConfig;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.UserDTO;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The login state UserManager keeps is read back from storage after the application object is
 * made again: the same user is signed in, with the same session and visitor flag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserManagerTest {

    @Before
    public void setUp() throws Exception {
        startApplication();
        UserManager.getInstance().logout();
    }

    /**
     * What a start of the application does for the base library; the in-memory singletons of the
     * process before are gone.
     */
    private static void startApplication() throws Exception {
        // The singleton sits in the private static field instance. Nulling it makes the next
        // getInstance build a fresh object, which assertNotSame checks in loginSurvivesARestart.
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clearing beanMap keeps other cached objects from carrying in-memory state across the
        // restart.
        BeanManager.beanMap.clear();
        AppConfig config = new AppConfig();
        config.setContext(RuntimeEnvironment.getApplication());
        // Points the base library at a loopback address, so nothing here reaches an outside host.
        config.setHost("http://127.0.0.1:9");
        AndroidBase.init(config);
    }

    /**
     * Builds a mobile-login LoginDTO whose session id comes from the user id. For example, 42
     * gives "session-42", which loginSurvivesARestart reads back.
     */
    private static LoginDTO login(Long userId, Integer type) {
        LoginDTO login = new LoginDTO();
        login.setUserId(userId);
        login.setName("reader");
        login.setPhone("13800000000");
        login.setSessionId("session-" + userId);
        login.setType(type);
        login.setLoginType(UserDTO.USER_LOGINTYPE_MOBILE);
        return login;
    }

    @Test
    public void loginSurvivesARestart() throws Exception {
        UserManager before = UserManager.getInstance();
        // After setUp's logout the manager reports a new visitor.
        assertTrue(before.isVisitorNew());
        before.initUser(login(42L, UserDTO.USER_TYPE_COMMON));
        assertEquals(Long.valueOf(42L), before.getUserId());

        startApplication();

        UserManager after = UserManager.getInstance();
        assertNotSame(before, after);
        assertEquals(Long.valueOf(42L), after.getUserId());
        assertEquals("session-42", after.getSessionId());
        assertEquals("13800000000", after.getPhone());
        // A common-type mobile login read back after the restart is a user, not a new visitor, and
        // not a third-party login.
        assertFalse(after.isVisitorNew());
        assertTrue(after.isUser());
        assertFalse(after.isThirdLogin());
        UserInfo userInfo = after.getUserInfo();
        assertEquals(Long.valueOf(42L), userInfo.getUserId());
        assertEquals("reader", userInfo.getUserName());
    }

    @Test
    public void visitorAndLogoutSurviveARestart() throws Exception {
        // A USER_TYPE_ANYMOUSE login is still reported as a visitor, and as a new visitor, after
        // the restart.
        UserManager.getInstance().initUser(login(7L, UserDTO.USER_TYPE_ANYMOUSE));
        startApplication();
        assertTrue(UserManager.getInstance().isVisitor());
        assertTrue(UserManager.getInstance().isVisitorNew());

        UserManager.getInstance().logout();
        startApplication();
        // After logout and a restart the user id is null, while getUserInfo still returns an
        // object whose user id is null.
        assertNull(UserManager.getInstance().getUserId());
        assertNull(UserManager.getInstance().getUserInfo().getUserId());
        assertTrue(UserManager.getInstance().isVisitorNew());
    }
}
