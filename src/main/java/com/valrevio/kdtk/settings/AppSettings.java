package com.valrevio.kdtk.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.SharedPreferenceUtil;

/**
 * The app's settings, kept in their own SharedPreferences file so that they outlive the process.
 * Values marked "per user" are stored under the user id, so each account on the device keeps its
 * own. Two flags that only describe the running process (the live being watched, whether a second
 * screen is over the home screen) are kept in memory.
 */
public class AppSettings {

    static final String PREFERENCE_NAME = "app_settings";

    private static final String KEY_USE_VIDEO_PLAYER_TYPE = "use_video_player_type";
    private static final String KEY_USE_AUDIO_PLAYER_TYPE = "use_audio_player_type";
    private static final String KEY_ALLOW_BACKGROUND_PLAY = "allow_background_play";
    private static final String KEY_ALLOW_NET_MOBILE_PLAY = "allow_net_mobile_play";
    private static final String KEY_ALLOW_NET_MOBILE_CACHE = "allow_net_mobile_cache";
    private static final String KEY_SKIN_MODE = "skin_mode";
    private static final String KEY_EXERCISE_FONT_SIZE = "exercise_font_size";
    private static final String KEY_EXAM_ITEM_EXCLUDE_TIP = "exam_item_exclude_tip";
    private static final String KEY_SHOW_PDF_PRINT_TIP = "show_pdf_print_tip";
    private static final String KEY_SHOW_BOOK_DETAIL_NOTE_MOVE_TIP = "show_book_detail_note_move_tip";
    private static final String KEY_TAKE_PHOTO_PATH = "take_photo_path";
    private static final String KEY_OPEN_AD = "open_ad";
    private static final String KEY_ENTER_GUIDE = "enter_guide";
    private static final String KEY_SESSION_INVALID = "session_invalid";
    private static final String KEY_HOST_DEBUG_VERSION = "host_debug_version";
    private static final String KEY_PERMISSION_FOR_MARSHMALLOW = "permission_for_marshmallow";
    private static final String KEY_HOME_LAST_READ_BOOK_ID = "home_last_read_book_id_";
    private static final String KEY_HOME_CUR_SHOW_TAB_INDEX = "home_cur_show_tab_index_";
    private static final String KEY_LAST_STAY_ACTIVITY = "last_stay_activity_";
    private static final String KEY_HAD_SHOWN_BIND_PHONE = "had_shown_bind_phone_";

    /**
     * The storage root chosen in the settings; written through SharedPreferenceUtil by the storage
     * screens and the upgrade step.
     */
    private static final String KEY_STORAGE_DIR = "storageDir";

    /**
     * Player type "not chosen by the user": the player then follows the server's choice.
     */
    private static final int PLAYER_TYPE_NOT_CHOSEN = -1;

    /**
     * Middle step of the exercise font size bar.
     */
    private static final int DEFAULT_EXERCISE_FONT_SIZE = 1;

    private static volatile AppSettings instance;

    private volatile long currentViewLiveId = -1;
    private volatile boolean inSecondLevelActivity;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AndroidBase.getBaseContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String userKey(String prefix, Long userId) {
        return prefix + (userId == null ? "" : String.valueOf(userId));
    }

    // ---- players ----

    /**
     * The video player the user picked in the advanced settings (2 ExoPlayer, 3 IjkPlayer); 0 or
     * less when the user picked none.
     */
    public int getUseVideoPlayerType() {
        return prefs().getInt(KEY_USE_VIDEO_PLAYER_TYPE, PLAYER_TYPE_NOT_CHOSEN);
    }

    public void setUseVideoPlayerType(int type) {
        prefs().edit().putInt(KEY_USE_VIDEO_PLAYER_TYPE, type).apply();
    }

    /**
     * The audio player the user picked (1 MediaPlayer, 2 ExoPlayer, 3 IjkPlayer); 0 or less when
     * the user picked none.
     */
    public int getUseAudioPlayerType() {
        return prefs().getInt(KEY_USE_AUDIO_PLAYER_TYPE, PLAYER_TYPE_NOT_CHOSEN);
    }

    public void setUseAudioPlayerType(int type) {
        prefs().edit().putInt(KEY_USE_AUDIO_PLAYER_TYPE, type).apply();
    }

    /**
     * Whether audio keeps playing after its screen was left; on unless the user turned it off.
     */
    public boolean isAllowBackgroundPlay() {
        return prefs().getBoolean(KEY_ALLOW_BACKGROUND_PLAY, true);
    }

    public void setAllowBackgroundPlay(boolean allow) {
        prefs().edit().putBoolean(KEY_ALLOW_BACKGROUND_PLAY, allow).apply();
    }

    /**
     * Whether playing online over the mobile network needs no confirmation; off until the user
     * turns it on.
     */
    public boolean isAllowNetMobilePlay() {
        return prefs().getBoolean(KEY_ALLOW_NET_MOBILE_PLAY, false);
    }

    public void setAllowNetMobilePlay(boolean allow) {
        prefs().edit().putBoolean(KEY_ALLOW_NET_MOBILE_PLAY, allow).apply();
    }

    /**
     * Whether downloads may run over the mobile network; off until the user turns it on.
     */
    public boolean isAllowNetMobileCache() {
        return prefs().getBoolean(KEY_ALLOW_NET_MOBILE_CACHE, false);
    }

    public void setAllowNetMobileCache(boolean allow) {
        prefs().edit().putBoolean(KEY_ALLOW_NET_MOBILE_CACHE, allow).apply();
    }

    /**
     * 0 day skin, 1 night skin of the audio player.
     */
    public int getSkinMode() {
        return prefs().getInt(KEY_SKIN_MODE, 0);
    }

    public void setSkinMode(int mode) {
        prefs().edit().putInt(KEY_SKIN_MODE, mode).apply();
    }

    // ---- exercises and documents ----

    public int getExerciseFontSize() {
        return prefs().getInt(KEY_EXERCISE_FONT_SIZE, DEFAULT_EXERCISE_FONT_SIZE);
    }

    public void setExerciseFontSize(int fontSize) {
        prefs().edit().putInt(KEY_EXERCISE_FONT_SIZE, fontSize).apply();
    }

    /**
     * Whether the tip on excluding options of an exam item is still to be shown.
     */
    public boolean isExamItemExcludeTip() {
        return prefs().getBoolean(KEY_EXAM_ITEM_EXCLUDE_TIP, true);
    }

    public void setExamItemExcludeTip(boolean show) {
        prefs().edit().putBoolean(KEY_EXAM_ITEM_EXCLUDE_TIP, show).apply();
    }

    /**
     * Whether the tip on printing a PDF is still to be shown.
     */
    public boolean isShowPdfPrintTip() {
        return prefs().getBoolean(KEY_SHOW_PDF_PRINT_TIP, true);
    }

    public void setShowPdfPrintTip(boolean show) {
        prefs().edit().putBoolean(KEY_SHOW_PDF_PRINT_TIP, show).apply();
    }

    public void setShowBookDetailNoteMoveTip(boolean show) {
        prefs().edit().putBoolean(KEY_SHOW_BOOK_DETAIL_NOTE_MOVE_TIP, show).apply();
    }

    /**
     * Where the camera was asked to write the photo being taken (a Uri string); null when none.
     * Kept on disk because the app may be ended while the camera is open.
     */
    public String getTakePhotoPath() {
        return prefs().getString(KEY_TAKE_PHOTO_PATH, null);
    }

    public void setTakePhotoPath(String path) {
        prefs().edit().putString(KEY_TAKE_PHOTO_PATH, path).commit();
    }

    /**
     * The storage root that downloads go to: the directory chosen in the settings, or the
     * device's external storage.
     */
    public String getCurrentRootStorage() {
        return new SharedPreferenceUtil(AndroidBase.getBaseContext()).getVal(KEY_STORAGE_DIR,
                Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    // ---- server switches ----

    /**
     * Whether ads are shown; the server's user config decides (UserManager.userConfig).
     */
    public boolean isOpenAd() {
        return prefs().getBoolean(KEY_OPEN_AD, false);
    }

    public void setOpenAd(boolean openAd) {
        prefs().edit().putBoolean(KEY_OPEN_AD, openAd).apply();
    }

    // ---- app state ----

    /**
     * Whether the guide is still to be shown; the guide clears it once seen.
     */
    public void setEnterGuide(boolean enter) {
        prefs().edit().putBoolean(KEY_ENTER_GUIDE, enter).apply();
    }

    /**
     * Set when the server ended the session; a successful login clears it.
     */
    public void setSessionInvalid(boolean invalid) {
        prefs().edit().putBoolean(KEY_SESSION_INVALID, invalid).apply();
    }

    /**
     * The server host chosen on the development screen of a development build.
     */
    public void setHostDebugVersion(String host) {
        prefs().edit().putString(KEY_HOST_DEBUG_VERSION, host).commit();
    }

    /**
     * Whether every runtime permission the home screen asks for was granted once.
     */
    public boolean existPermissionForMarshmallow() {
        return prefs().getBoolean(KEY_PERMISSION_FOR_MARSHMALLOW, false);
    }

    public void setPermissionForMarshmallow(boolean granted) {
        prefs().edit().putBoolean(KEY_PERMISSION_FOR_MARSHMALLOW, granted).apply();
    }

    /**
     * The live being watched, -1 when none.
     */
    public void setCurrentViewLiveId(long liveId) {
        this.currentViewLiveId = liveId;
    }

    /**
     * Set while another screen covers the home screen (its state was saved), cleared when the home
     * screen is back.
     */
    public void setIsInSecondLevelActivity(boolean inSecondLevel) {
        this.inSecondLevelActivity = inSecondLevel;
    }

    // ---- per user ----

    /**
     * The book the user read last on the home screen (per user); 0 when none.
     */
    public Long getHomeLastReadBookId(Long userId) {
        return prefs().getLong(userKey(KEY_HOME_LAST_READ_BOOK_ID, userId), 0L);
    }

    public void setHomeLastReadBookId(Long bookId, Long userId) {
        prefs().edit().putLong(userKey(KEY_HOME_LAST_READ_BOOK_ID, userId), bookId == null ? 0L : bookId).apply();
    }

    /**
     * The home tab shown last (per user); 0 (the book shelf) when none.
     */
    public int getHomeCurShowTabIndex(Long userId) {
        return prefs().getInt(userKey(KEY_HOME_CUR_SHOW_TAB_INDEX, userId), 0);
    }

    public void setHomeCurShowTabIndex(int index, Long userId) {
        prefs().edit().putInt(userKey(KEY_HOME_CUR_SHOW_TAB_INDEX, userId), index).apply();
    }

    /**
     * The address (a valnevel:// url) of the screen the user was on when the app was left (per
     * user), which the start screen opens again; "" or null when none.
     */
    public String getLastStayActivity(Long userId) {
        return prefs().getString(userKey(KEY_LAST_STAY_ACTIVITY, userId), null);
    }

    public void setLastStayActivity(String url, Long userId) {
        prefs().edit().putString(userKey(KEY_LAST_STAY_ACTIVITY, userId), url).commit();
    }

    /**
     * Whether the prompt to bind a phone was shown to this user in this app version.
     */
    public boolean getHadShownBindPhone(Long userId, int version) {
        return prefs().getBoolean(userKey(KEY_HAD_SHOWN_BIND_PHONE, userId) + "_" + version, false);
    }

    public void setHadShownBindPhone(Long userId, int version, boolean shown) {
        prefs().edit().putBoolean(userKey(KEY_HAD_SHOWN_BIND_PHONE, userId) + "_" + version, shown).apply();
    }
}
