package com.valrevio.kdtk.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.valrevio.TestApp;
import com.valrevio.common.UpdateDialogActivity;
import com.valrevio.tools.UpdateManager;
import com.valrevio.kdtk.activity.AdvancedSettingActivity;
import com.valrevio.kdtk.activity.DevelopmentActivity;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.AppPaths;
import com.valrevio.kdtk.util.AudioPathUtil;
import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.HomeTabActivity;
import com.valrevio.zzm.activity.LoginMultiActivity;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

/** The settings screen, opened from the me tab of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private StandInServer server;
    private SettingActivity settings;

    /**
     * Root of the emulated external storage, offered as the SD card in the storage dialog.
     */
    private File sdCard;

    @Before
    public void openSettings() throws Exception {
        // the phone's storage and an SD card (where Robolectric keeps the app's external files), 1 GB free each
        String files = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath();
        // Cuts the app's external files path at /Android/data/ to reach the storage root; the path
        // must contain that segment or substring throws.
        sdCard = new File(files.substring(0, files.indexOf("/Android/data/")));
        // ShadowStatFs counts 4096-byte blocks, so 262144 blocks are 1 GiB, shown as 1.0GB in the
        // storage dialog.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        ShadowStatFs.registerStats(sdCard, 262144, 262144, 262144);
        server = Accounts.startServer();
        Accounts.tapMeRow("13800000081", "reader81", R.id.item_setting);
        settings = Accounts.open(SettingActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutSignsOutAndGoesToTheLoginScreen() throws Exception {
        assertTrue(TestApp.texts(settings.getWindow().getDecorView()).contains("后台播放"));

        settings.findViewById(R.id.tv_exit).performClick();
        Accounts.tap(Accounts.dialog(), "确定");

        // Logging out turns the user back into a new visitor.
        assertTrue(UserManager.getInstance().isVisitorNew());
        Intent next = Accounts.nextStarted();
        assertEquals(LoginMultiActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theVersionCheckOffersANewerStoredVersionAndItsButtonDownloadsIt() throws Exception {
        // A loopback server on a system-chosen port serves a 2048-byte package, and only under the
        // 9.9 name.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/zzm-9.9.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] apk = new byte[2048];
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk);
                exchange.close();
            }
        });
        files.start();
        try {
            JSONObject older = new JSONObject();
            older.put("name", "0.9");
            older.put("versionCode", 0);
            older.put("url", "http://127.0.0.1:" + files.getAddress().getPort() + "/zzm-0.9.apk");
            // Two versions are stored, and the dialog must offer the one with the higher
            // versionCode, 99.
            server.insert("appversion", older);
            JSONObject newer = new JSONObject();
            newer.put("name", "9.9");
            newer.put("versionCode", 99);
            newer.put("content", "新的点读功能");
            newer.put("url", "http://127.0.0.1:" + files.getAddress().getPort() + "/zzm-9.9.apk");
            server.insert("appversion", newer);

            settings.findViewById(R.id.button_updateversion).performClick();
            UpdateDialogActivity dialog = Accounts.open(UpdateDialogActivity.class);
            assertTrue(TestApp.texts(dialog.getWindow().getDecorView()).contains("最新版本:9.9"));

            Accounts.tap(dialog.getWindow().getDecorView(), "立即更新");
            // The package is fetched to where the dialog looks for it. (The installer that follows
            // is not waited for: AppPaths keeps the first test's storage for the whole JVM.)
            File apk = UpdateManager.getApkFile(UpdateManager.getInstance().getVersion());
            // Polls every 10 ms, up to about 10 s, until the download holds the full 2048 bytes.
            for (int i = 0; i < 1000 && apk.length() < 2048; i++) {
                Thread.sleep(10);
            }
            assertEquals("9.9", UpdateManager.getInstance().getVersion().getName());
            assertEquals(2048, apk.length());
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void changingThePasswordChecksTheOldOneAndTheNewOneSignsIn() throws Exception {
        settings.findViewById(R.id.itemChangePwd).performClick();
        UpdatePwdActivity change = Accounts.open(UpdatePwdActivity.class);
        // A wrong old password must be refused with a toast and must leave the screen open.
        changePassword(change, "wrong81", "fresh81");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        changePassword(change, "reader81", "fresh81");
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());

        UserManager.getInstance().logout();
        // After logout, the old password no longer signs in (signIn returns null), while the new
        // one reaches the home tab.
        assertNull(Accounts.signIn("13800000081", "reader81"));
        assertEquals(HomeTabActivity.class.getName(),
                Accounts.signIn("13800000081", "fresh81").getComponent().getClassName());
    }

    /**
     * Fills the old, new and confirm fields with the new value twice, saves, and waits for the
     * toast; clearing toasts first makes the later read refer to this save.
     */
    private static void changePassword(UpdatePwdActivity change, String old, String fresh) throws Exception {
        ShadowToast.reset();
        ((EditText) change.findViewById(R.id.old_pwd)).setText(old);
        ((EditText) change.findViewById(R.id.new_pwd)).setText(fresh);
        ((EditText) change.findViewById(R.id.confirm_pwd)).setText(fresh);
        Accounts.tap(change.getWindow().getDecorView(), "保存");
        Accounts.awaitToast();
    }

    @Test
    public void developerOptionsOpen() throws Exception {
        settings.findViewById(R.id.button_dev).performClick();
        DevelopmentActivity dev = Accounts.open(DevelopmentActivity.class);
        // The host preference being found shows that the developer preferences were loaded.
        assertNotNull(dev.findPreference("host"));
    }

    @Test
    public void theStorageRowOffersTheSdCardAndShowsTheChoice() throws Exception {
        settings.findViewById(R.id.button_storage_dir).performClick();
        // The caption is built from the SD card's registered free space.
        Accounts.tap(Accounts.dialog(), "SD卡（可用 1.0GB）");

        assertEquals(sdCard.getAbsolutePath(), AudioPathUtil.getCurrentStoragePath());
        // The row updates asynchronously, so the test waits until it shows the SD card label
        // together with its path.
        List<String> row = TestApp.waitForText(settings.findViewById(R.id.button_storage_dir), "SD卡");
        assertTrue(row.toString(), row.contains("SD卡") && row.contains(sdCard.getAbsolutePath()));
    }

    @Test
    public void clearingTheCacheDeletesItsFilesAndShowsItEmpty() throws Exception {
        final File cached = new File(AppPaths.CACHE_DIR, "page-811.jpg");
        cached.getParentFile().mkdirs();
        // A 2 MiB file is written into the cache, so the clear has a file to delete and a size to
        // reset.
        Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);

        settings.findViewById(R.id.button_cacheclear).performClick();
        Accounts.tap(Accounts.dialog(), "确定");

        // Passes once the file is gone and the row reports 0.0MB.
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return !cached.exists()
                        && TestApp.texts(settings.findViewById(R.id.button_cacheclear)).contains("0.0MB");
            }
        }));
    }

    @Test
    public void theMobileNetworkDownloadSwitchAsksFirstAndIsKept() throws Exception {
        CompoundButton knob = (CompoundButton) settings.findViewById(R.id.item_switch_mobile_offline)
                .findViewById(R.id.btn_switch);
        knob.performClick();
        Accounts.tap(Accounts.dialog(), "取消");
        // Cancelling the confirm dialog leaves the switch off.
        assertFalse(knob.isChecked());

        knob.performClick();
        Accounts.tap(Accounts.dialog(), "开启");
        // A fresh SettingActivity reads the stored setting, so a checked knob here shows the
        // choice was kept and not only set on the old view.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.item_switch_mobile_offline)
                .findViewById(R.id.btn_switch)).isChecked());
    }

    @Test
    public void theAdvancedOptionsKeepTheChosenAudioPlayer() throws Exception {
        settings.findViewById(R.id.button_options).performClick();
        // Tapping the system media player row selects it.
        Accounts.open(AdvancedSettingActivity.class).findViewById(R.id.item_mediaplayer_for_audio).performClick();

        settings.findViewById(R.id.button_options).performClick();
        AdvancedSettingActivity again = Accounts.open(AdvancedSettingActivity.class);
        assertTrue(((CompoundButton) again.findViewById(R.id.item_mediaplayer_for_audio).findViewById(R.id.cb_state)).isChecked());
        // Choosing one player clears the other, and the reopened screen shows that choice.
        assertFalse(((CompoundButton) again.findViewById(R.id.item_ijkplayer_for_audio).findViewById(R.id.cb_state)).isChecked());
    }
}
