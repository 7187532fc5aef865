package com.valrevio.kdtk.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.AppConfig;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.datasource.PrefStore;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.sdk.service.UserService;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.zzm.lib.util.ZZMSharedPreferenceManager;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.UserConfigDTO;
import com.yt.ytdeep.client.dto.UserDTO;

/**
 * The signed-in user. The login answer (LoginDTO) and the server's user config are written to the
 * app's storage when they arrive, and read back from there, so the login survives the end of the
 * process: after a restart the same user is signed in with the same session. The base library's
 * UserInfo (user id, name, phone, session) is kept in step with it through PrefStore.
 * <p>
 * A user is a visitor when nobody has signed in, or when the server signed the device in as a
 * visitor account (user type "anymouse").
 */
public class UserManager {

    private static final String TAG = "UserManager";

    static final String PREFERENCE_NAME = "user_manager";
    static final String KEY_LOGIN = "login";
    static final String KEY_USER_CONFIG = "user_config";

    private static final String USER_SERVICE_BEAN = "userService";

    /**
     * Local player codes, as AppSettings and the players use them.
     */
    private static final int PLAYER_MEDIA = 1;
    private static final int PLAYER_EXO = 2;
    private static final int PLAYER_IJK = 3;

    private static volatile UserManager instance;

    /**
     * The application context the cached values were read under. A new application object (a
     * restart) makes them be read from storage again.
     */
    private Context loadedContext;
    private LoginDTO loginDTO;
    private UserConfigDTO userConfigDTO;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AndroidBase.getBaseContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored login and config once per application object.
     */
    private synchronized void ensureLoaded() {
        Context context = AndroidBase.getBaseContext();
        if (context == null || context == loadedContext) {
            return;
        }
        loadedContext = context;
        SharedPreferences prefs = prefs();
        loginDTO = SerializableTool.deserialize(prefs.getString(KEY_LOGIN, null), LoginDTO.class);
        userConfigDTO = SerializableTool.deserialize(prefs.getString(KEY_USER_CONFIG, null), UserConfigDTO.class);
        if (userConfigDTO != null) {
            registerConfigBean(userConfigDTO);
        }
    }

    // ---- login ----

    /**
     * Signs the user of a login answer in: the answer is stored, and UserInfo is filled from it
     * and stored as well.
     */
    public synchronized void initUser(LoginDTO login) {
        if (login == null) {
            return;
        }
        ensureLoaded();
        this.loginDTO = login;
        prefs().edit().putString(KEY_LOGIN, SerializableTool.serialize(login)).commit();

        UserInfo userInfo = userInfoBean();
        userInfo.setUserId(login.getUserId());
        userInfo.setUserName(login.getName());
        userInfo.setPhone(login.getPhone());
        userInfo.setSessionId(login.getSessionId());
        userInfo.addExtendInfo("detail", login);
        PrefStore.getInstance().setUserInfo(userInfo);
    }

    /**
     * Signs the current user out on this device: the stored login and user are removed and the
     * app is marked as logged out. The server's user config stays until the next one arrives.
     */
    public synchronized void logout() {
        ensureLoaded();
        this.loginDTO = null;
        prefs().edit().remove(KEY_LOGIN).commit();

        UserInfo userInfo = userInfoBean();
        userInfo.setUserId(null);
        userInfo.setUserName(null);
        userInfo.setPhone(null);
        userInfo.setSessionId(null);
        userInfo.setExtendInfo(null);
        PrefStore.getInstance().setUserInfo(null);

        AppConfig config = BeanManager.getBean(AppConfig.class);
        if (config != null) {
            config.setLogout(true);
        }
    }

    /**
     * The stored login answer; null when nobody is signed in.
     */
    public synchronized LoginDTO getLoginDTO() {
        ensureLoaded();
        return loginDTO;
    }

    /**
     * The base library's record of the signed-in user, the same object every caller shares. After
     * a restart it is filled again from the stored user.
     */
    public synchronized UserInfo getUserInfo() {
        ensureLoaded();
        UserInfo userInfo = userInfoBean();
        if (userInfo.getUserId() == null) {
            UserInfo stored = PrefStore.getInstance().getUserInfo();
            if (stored != null && stored.getUserId() != null) {
                userInfo.setUserId(stored.getUserId());
                userInfo.setUserName(stored.getUserName());
                userInfo.setPhone(stored.getPhone());
                userInfo.setSessionId(stored.getSessionId());
            }
            if (userInfo.getUserId() == null && loginDTO != null) {
                userInfo.setUserId(loginDTO.getUserId());
                userInfo.setUserName(loginDTO.getName());
                userInfo.setPhone(loginDTO.getPhone());
                userInfo.setSessionId(loginDTO.getSessionId());
            }
            if (userInfo.getUserId() != null && loginDTO != null) {
                userInfo.addExtendInfo("detail", loginDTO);
            }
        }
        return userInfo;
    }

    private static UserInfo userInfoBean() {
        UserInfo userInfo = BeanManager.getBean(UserInfo.class);
        if (userInfo == null) {
            // BeanManager makes the bean on first use; this only happens when that failed.
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    /**
     * The signed-in user's id; null when nobody is signed in.
     */
    public synchronized Long getUserId() {
        ensureLoaded();
        return loginDTO == null ? null : loginDTO.getUserId();
    }

    public synchronized String getSessionId() {
        ensureLoaded();
        return loginDTO == null ? null : loginDTO.getSessionId();
    }

    public synchronized String getPhone() {
        ensureLoaded();
        return loginDTO == null ? null : loginDTO.getPhone();
    }

    public synchronized String getUserNick() {
        ensureLoaded();
        return loginDTO == null ? null : loginDTO.getName();
    }

    // ---- kind of user ----

    /**
     * Signed in as the server's visitor account.
     */
    public synchronized boolean isAnyMouse() {
        ensureLoaded();
        return loginDTO != null && loginDTO.isAnyMouse();
    }

    /**
     * Signed in as the server's visitor account (a device that was never signed in is sent to the
     * login screen before it reaches the screens that ask this).
     */
    public boolean isVisitor() {
        return isAnyMouse();
    }

    /**
     * Not signed in with an account: nobody signed in, no session, or the visitor account.
     */
    public synchronized boolean isVisitorNew() {
        ensureLoaded();
        return loginDTO == null || loginDTO.getUserId() == null || TextUtils.isEmpty(loginDTO.getSessionId())
                || loginDTO.isAnyMouse();
    }

    /**
     * Signed in with an account of one's own.
     */
    public boolean isUser() {
        return !isVisitorNew();
    }

    public synchronized boolean isTeacher() {
        ensureLoaded();
        return loginDTO != null && UserDTO.USER_TYPE_TEACHER.equals(loginDTO.getType());
    }

    /**
     * Signed in through QQ, WeChat or Weibo rather than a phone and password.
     */
    public synchronized boolean isThirdLogin() {
        ensureLoaded();
        if (loginDTO == null) {
            return false;
        }
        Integer loginType = loginDTO.getLoginType();
        return UserDTO.USER_LOGINTYPE_QQ.equals(loginType) || UserDTO.USER_LOGINTYPE_WEIXIN.equals(loginType)
                || UserDTO.USER_LOGINTYPE_SINNA.equals(loginType);
    }

    // ---- server config ----

    /**
     * Asks the server for this user's config (players, ads, servers) and stores the answer. A
     * failed request keeps the config stored before.
     */
    public void userConfig() {
        // Only the service the application registered is bound to the server; looked up by its
        // bean name so that no unbound one is made here.
        UserService userService = BeanManager.getBean(USER_SERVICE_BEAN);
        if (userService == null) {
            Logger.w(TAG, "no UserService, user config not loaded");
            return;
        }
        userService.userConfig(new INetDataHandler<UserConfigDTO>() {
            @Override
            public void bizSuccess(UserConfigDTO config) {
                saveUserConfig(config);
            }

            @Override
            public boolean bizFail(RPCResult<UserConfigDTO> result, NetResponse<UserConfigDTO> response) {
                Logger.w(TAG, "user config failed: " + (result == null ? null : result.getMsg()));
                return false;
            }
        });
    }

    synchronized void saveUserConfig(UserConfigDTO config) {
        if (config == null) {
            return;
        }
        ensureLoaded();
        this.userConfigDTO = config;
        prefs().edit().putString(KEY_USER_CONFIG, SerializableTool.serialize(config)).apply();
        registerConfigBean(config);
        AppSettings.getInstance().setOpenAd(config.isOpenAd());
    }

    /**
     * Screens that read the config through BeanManager (the QR scanner's preview server) see the
     * latest one.
     */
    private static void registerConfigBean(UserConfigDTO config) {
        try {
            BeanManager.setBean(config);
        } catch (Exception e) {
            Logger.e(TAG, "user config bean", e);
        }
    }

    /**
     * The video player the server chose, as a local player code (1 MediaPlayer, 2 ExoPlayer, 3
     * IjkPlayer); IjkPlayer when the server chose none.
     */
    public synchronized int makeVideoPlayerTypeFromServer() {
        ensureLoaded();
        return userConfigDTO == null ? PLAYER_IJK : toLocalPlayerType(userConfigDTO.getVideoPlayer());
    }

    /**
     * The audio player the server chose, as a local player code; IjkPlayer when the server chose
     * none.
     */
    public synchronized int makeAudioPlayerTypeFromServer() {
        ensureLoaded();
        return userConfigDTO == null ? PLAYER_IJK : toLocalPlayerType(userConfigDTO.getAudioPlayer());
    }

    /**
     * The server's codes (the same for video and audio): 1 IjkPlayer, 2 MediaPlayer, 3 ExoPlayer.
     */
    private static int toLocalPlayerType(int serverType) {
        if (UserConfigDTO.VIDEOPLAYER_ANDROIDPLAYER == serverType) {
            return PLAYER_MEDIA;
        }
        if (UserConfigDTO.VIDEOPLAYER_EXOPLAYER == serverType) {
            return PLAYER_EXO;
        }
        return PLAYER_IJK;
    }

    // ---- per-user data ----

    /**
     * Drops this user's saved exercise setting items, so they are fetched again.
     */
    public void clearSettingItems() {
        ZZMSharedPreferenceManager manager = BeanManager.getBean(ZZMSharedPreferenceManager.class);
        if (manager != null) {
            manager.putSettingItems(null);
        }
    }
}
