/*
 * Robolectric tests that take the BKLNativeHelper module from SaasReactPackage through
 * ShellPackages, call each bridge method with a ShellPackages.Answer, and check what that answer
 * holds afterwards: resolved, value, code, message, error or args. Some calls need more set up
 * around them. The dialog needs a resumed host activity and a run of the main looper. The storage
 * folder depends on a preference that the last test rewrites midway.
 */
package cn.valnevel.saas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import cn.valnevel.saas.MainActivity;
import cn.valnevel.saas.MainApplication;
import cn.valnevel.saas.SaasReactPackage;
import cn.valnevel.saas.ShellPackages;
import cn.valnevel.saas.ShellTestRunner;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** BKLNativeHelper's files, mime types, dialog, notification and the signed-in user's data. */
@RunWith(ShellTestRunner.class)
@Config(application = MainApplication.class)
public class BKLNativeHelperTest {

    private ShellPackages shell;
    private BKLNativeHelper helper;

    @Before
    public void setUp() {
        // Kept in a field because the dialog test resumes shell.context with an activity before
        // calling the helper.
        shell = new ShellPackages();
        helper = shell.module(SaasReactPackage.class, "BKLNativeHelper");
    }

    @Test
    public void appendsToFileAndRejectsBadFolder() throws Exception {
        // The test does not create the notes folder itself before the first append.
        File file = new File(MainApplication.getInstance().getFilesDir(), "notes/append.txt");
        ShellPackages.Answer first = new ShellPackages.Answer();
        helper.appendFile(file.getPath(), "one\n", first);
        ShellPackages.Answer second = new ShellPackages.Answer();
        helper.appendFile(file.getPath(), "two\n", second);
        // Both appends must resolve, and the file must hold their text in call order, so the
        // second call adds to the end instead of replacing the file.
        assertTrue(first.resolved && second.resolved);
        assertEquals("one\ntwo\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        ShellPackages.Answer bad = new ShellPackages.Answer();
        // This path's parent is append.txt, which is now an ordinary file, so no folder can exist
        // there; the helper must reject the call with an error.
        helper.appendFile(new File(file, "inside-a-file.txt").getPath(), "three\n", bad);
        assertFalse(bad.resolved);
        assertNotNull(bad.error);
    }

    @Test
    public void givesMimeType() throws Exception {
        String path = new File(MainApplication.getInstance().getFilesDir(), "song.mp3").getPath();
        // The shadow retriever reports "audio/mpeg" for this path, so no real file is needed.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        ShellPackages.Answer audio = new ShellPackages.Answer();
        helper.getMimeType(path, audio);
        // Only the part before the slash comes back: "audio/mpeg" gives "audio".
        assertEquals("audio", audio.value);

        ShellPackages.Answer empty = new ShellPackages.Answer();
        // An empty path is rejected with exactly this message.
        helper.getMimeType("", empty);
        assertFalse(empty.resolved);
        assertEquals("filePath is empty", empty.message);
    }

    @Test
    public void opensDialogAndAnswersPickedItem() throws Exception {
        // Resuming the shell context with a set-up activity gives the module a current activity to
        // show its dialog on.
        shell.context.onHostResume(Robolectric.buildActivity(MainActivity.class).setup().get());

        ShellPackages.Answer none = new ShellPackages.Answer();
        // With no items key, the call is rejected with code "Empty Items".
        helper.openDialog(JavaOnlyMap.of("title", "Share"), none);
        assertEquals("Empty Items", none.code);

        ShellPackages.Answer picked = new ShellPackages.Answer();
        // Items arrive as a JSON array string, and the dialog lists each object's value text in
        // order.
        helper.openDialog(JavaOnlyMap.of("title", "Share", "items", "[{\"value\":\"WeChat\"},{\"value\":\"QQ\"}]"), picked);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("QQ", shadowOf(dialog).getItems()[1].toString());
        // Clicking index 1 picks the second object. The looper is run so that work the click posts
        // is done, and the answer is then that object's JSON text.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"value\":\"QQ\"}", picked.value);
    }

    @Test
    public void postsLocalNotification() {
        String body = "Lesson starts " + System.nanoTime();
        // The shadow manager is looked up by body.hashCode(), so the helper is expected to use
        // that as the notification id. nanoTime makes the body, and so the id, differ from any
        // earlier one.
        helper.presentLocalNotification(JavaOnlyMap.of("alertBody", body));
        NotificationManager manager = (NotificationManager) MainApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(body.hashCode());
        assertEquals(body, shadowOf(notification).getContentText());
    }

    @Test
    public void queuesUpdateDownload() throws Exception {
        ShellPackages.Answer noUrl = new ShellPackages.Answer();
        // With no url, the callback gets STATUS_FAILED as its first argument.
        helper.downloadAndInstallApk(JavaOnlyMap.of("title", "Update"), noUrl);
        assertEquals(DownloadManager.STATUS_FAILED, noUrl.args[0]);

        ShellPackages.Answer queued = new ShellPackages.Answer();
        helper.downloadAndInstallApk(JavaOnlyMap.of("url", "http://127.0.0.1:9/update.apk", "title", "Update"), queued);
        DownloadManager downloads = (DownloadManager) MainApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued. Its id is read back from the common preferences key the
        // helper writes, and that request must carry the given url.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        long id = MainApplication.getInstance().getCommonPreferences().getLong("apk.download.id", -1L);
        assertEquals("http://127.0.0.1:9/update.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        // args stays null because no callback answer is expected while the download is only
        // queued.
        assertEquals(null, queued.args);
    }

    @Test
    public void givesUserInfoAndClickReadFolder() throws Exception {
        MainApplication app = MainApplication.getInstance();
        // commit writes at once, so the stored JSON is in place before the call; it must come back
        // unchanged.
        app.getUserPreferences().edit().putString("login.user.info", "{\"userId\":7}").commit();
        ShellPackages.Answer user = new ShellPackages.Answer();
        helper.getUserInfoStr(user);
        assertEquals("{\"userId\":7}", user.value);

        ShellPackages.Answer dir = new ShellPackages.Answer();
        helper.getClickReadDir(dir);
        // With no root preference set, the folder is AppEnv's root storage path, then the package
        // name, then clickread.
        assertEquals(AppEnv.getRootStoragePath() + "/" + app.getPackageName() + "/clickread", dir.value);
        // Setting current_root_storage moves the root: "/mnt/sdcard1" gives
        // "/mnt/sdcard1/<package>/clickread".
        app.getCommonPreferences().edit().putString("current_root_storage", "/mnt/sdcard1").commit();
        ShellPackages.Answer moved = new ShellPackages.Answer();
        helper.getClickReadDir(moved);
        assertEquals("/mnt/sdcard1/" + app.getPackageName() + "/clickread", moved.value);
    }
}
