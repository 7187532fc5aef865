package com.valrevio.base.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valrevio.base.AppConfig;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.user.UserManager;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.UserDTO;

/**
 * Root of the app's activities. It keeps the liveness flags that network callbacks check before
 * they touch views, receives data from the service callbacks (setNetData), owns the one loading
 * dialog a screen shows while it waits for the server, and answers the questions about the
 * signed-in user that many screens ask.
 */
public class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";

    /**
     * The login screen, named rather than imported so the base of every screen does not depend on
     * it.
     */
    protected static final String LOGIN_ACTIVITY = "com.valrevio.zzm.activity.LoginMultiActivity";

    /**
     * True from onCreate until onDestroy. The screens read it under several names; all of them are
     * set together, so a reply that arrives after the screen is gone changes no view.
     */
    protected boolean isActive;
    protected boolean isAlive;
    protected boolean alive;
    protected boolean active;
    protected boolean isRunning;

    private ProgressDialog loadingDialog;
    private AlertDialog loginDialog;
    private Statistics statistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setAlive(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        setAlive(false);
        closeDialogs();
        super.onDestroy();
    }

    private void setAlive(boolean value) {
        isActive = value;
        isAlive = value;
        alive = value;
        active = value;
        isRunning = value;
    }

    private void closeDialogs() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    protected boolean isActivityAlive() {
        return isAlive && !isFinishing();
    }

    // ---- data from the service callbacks ----

    /**
     * Called by the service callbacks with the data a request returned. Screens that request data
     * through those callbacks override it; the base keeps nothing.
     */
    public void setNetData(Object data) {
        Logger.d(TAG, getClass().getSimpleName() + " got data it does not handle: " + data);
    }

    /**
     * As setNetData(Object), for callbacks that mark which request the data answers.
     */
    public void setNetData(String tag, Object data) {
        Logger.d(TAG, getClass().getSimpleName() + " got data for " + tag + " it does not handle: " + data);
    }

    // ---- title bar ----

    /**
     * The back button of the title bar (android:onClick="back" in the head layouts) acts like the
     * system back key, so a screen that handles back handles both.
     */
    public void back(View view) {
        onBackPressed();
    }

    // ---- loading dialog ----

    protected void showLoading() {
        showLoadingDialog(null);
    }

    protected void showLoading(String message) {
        showLoadingDialog(message);
    }

    protected void showProgress(String message) {
        showLoadingDialog(message);
    }

    protected void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * Shows the loading dialog with the message, or "加载中..." without one. The user may cancel
     * it with back; a reply that arrives afterwards then finds it closed (see dismiss()).
     */
    protected void showLoadingDialog(String message) {
        if (!isActivityAlive()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(message == null ? "加载中..." : message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Closes the loading dialog. Returns true when it was showing, false when it was already
     * closed (cancelled by the user, or never shown), so a caller can drop a reply the user no
     * longer waits for.
     */
    protected boolean dismiss() {
        boolean showing = loadingDialog != null && loadingDialog.isShowing();
        if (showing) {
            loadingDialog.dismiss();
        }
        return showing && isAlive;
    }

    protected boolean hideLoading() {
        return dismiss();
    }

    protected boolean hideProgress() {
        return dismiss();
    }

    protected boolean dismissLoadingDialog() {
        return dismiss();
    }

    // ---- translucent system bars ----

    /**
     * Translucent status and navigation bars exist from Android 4.4 (API 19).
     */
    protected boolean isTranslucentSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    protected boolean supportsTranslucentBars() {
        return isTranslucentSupported();
    }

    protected boolean useTranslucentBars() {
        return isTranslucentSupported();
    }

    protected boolean isTranslucentBars() {
        return isTranslucentSupported();
    }

    protected boolean isImmersiveSupported() {
        return isTranslucentSupported();
    }

    // ---- the signed-in user ----

    protected UserInfo getUserInfo() {
        return UserManager.getInstance().getUserInfo();
    }

    /**
     * The login answer of the signed-in user; null when nobody is signed in.
     */
    protected LoginDTO getLoginDTO() {
        return UserManager.getInstance().getLoginDTO();
    }

    protected LoginDTO getLoginInfo() {
        return getLoginDTO();
    }

    protected LoginDTO getSession() {
        return getLoginDTO();
    }

    /**
     * The signed-in user; a visitor (USER_TYPE_ANYMOUSE) when nobody is signed in, as after a
     * logout, so that screens can ask it isAnyMouse().
     */
    protected LoginDTO getCurrentUser() {
        LoginDTO login = getLoginDTO();
        if (login == null) {
            login = new LoginDTO();
            login.setType(UserDTO.USER_TYPE_ANYMOUSE);
        }
        return login;
    }

    /**
     * Signed in with an account of one's own (not as a visitor).
     */
    protected boolean isLoggedIn() {
        return UserManager.getInstance().isUser();
    }

    /**
     * True when the user is signed in with an account; otherwise asks the user to sign in and
     * returns false.
     */
    protected boolean checkLogin() {
        if (isLoggedIn()) {
            return true;
        }
        showLoginDialog();
        return false;
    }

    /**
     * Tells a visitor that the action needs an account and offers the login screen.
     */
    protected void showLoginDialog() {
        if (!isActivityAlive()) {
            return;
        }
        if (loginDialog == null) {
            loginDialog = new AlertDialog.Builder(this)
                    .setMessage("该功能需要登录后使用，是否现在登录？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClassName(BaseActivity.this, LOGIN_ACTIVITY);
                            startActivity(intent);
                        }
                    })
                    .create();
        }
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    // ---- sharing ----

    /**
     * The web host that shared links point at: the app's own server.
     */
    protected String getShareHost() {
        AppConfig config = BeanManager.getBean(AppConfig.class);
        String host = config == null ? null : config.getHost();
        if (host != null && host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    // ---- usage statistics ----

    protected Statistics getStatistics() {
        if (statistics == null) {
            statistics = new Statistics(getClass().getSimpleName());
        }
        return statistics;
    }

    /**
     * Usage events of the exercise and download screens. Each event goes to the app's log with
     * the screen it came from.
     */
    public static class Statistics {
        private static final String TAG = "Statistics";
        private final String screen;
        private long historyExerciseStart;

        Statistics(String screen) {
            this.screen = screen;
        }

        private void log(String event) {
            Logger.d(TAG, screen + ": " + event);
        }

        /**
         * A past exam paper was opened for practice.
         */
        public void logHistoryExamExercise(String courseName, String paperTitle, Object exerciseCount) {
            historyExerciseStart = System.currentTimeMillis();
            log("history exam exercise start, course=" + courseName + ", paper=" + paperTitle + ", items="
                    + exerciseCount);
        }

        /**
         * The practice opened by logHistoryExamExercise ended.
         */
        public void logHistoryExamExercise2End() {
            long seconds = historyExerciseStart == 0 ? 0 : (System.currentTimeMillis() - historyExerciseStart) / 1000;
            historyExerciseStart = 0;
            log("history exam exercise end, seconds=" + seconds);
        }

        public void logExerciseSheetTapped(boolean tapped) {
            log("exercise answer sheet tapped=" + tapped);
        }

        public void logClassroomVideoDownload(String choice) {
            log("classroom video download=" + choice);
        }
    }
}
