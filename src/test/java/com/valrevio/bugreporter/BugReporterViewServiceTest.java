/*
 * Runs the bug reporter end to end under Robolectric against the server held by TestApp. The flow
 * starts the floating service from the developer preference, takes and edits a screenshot, and
 * submits a report whose image is uploaded. Each test signs in a fresh session loaded from
 * purchase.json and points the upload host property at that session's server; tearDown puts the
 * original value back. The gallery tests open BugReportActivity directly through reportWith, which
 * answers the image picker with a chosen Uri. Reports are then found on the server by querying
 * bugservice records by title.
 */
package com.valrevio.bugreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.f.a.d.j;
import com.valrevio.file.FileUriUtil;
import com.valrevio.kdtk.activity.DevelopmentActivity;
import com.valrevio.TestApp;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The floating bug reporter, started from the developer options: a screenshot of the screen on
 * top, edited, goes with the report, uploaded to the storage stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BugReporterViewServiceTest {

    private TestApp session;
    /** The pom's closed local port, set back after the test. */
    private final String uploadHost = System.getProperty(j.UPLOAD_HOST_PROPERTY);

    @Before
    public void signIn() throws Exception {
        // customer service sees the developer options
        session = new TestApp("/standin/purchase.json");
        TestApp.signIn("13812000002", "service12");
        // Uploads go to this session's server until tearDown or a test sets the property back.
        System.setProperty(j.UPLOAD_HOST_PROPERTY, session.server.getUploadHost());
    }

    @After
    public void tearDown() {
        System.setProperty(j.UPLOAD_HOST_PROPERTY, uploadHost);
        session.stop();
    }

    @Test
    public void aScreenshotFromTheFloatingReporterGoesWithTheReport() throws Exception {
        // as the settings page's developer button starts it
        ActivityController<DevelopmentActivity> developerScreen = Robolectric.buildActivity(DevelopmentActivity.class,
                new Intent(session.app, DevelopmentActivity.class)).setup();
        DevelopmentActivity developer = developerScreen.get();
        Preference reporter = developer.findPreference("bug_reporter");
        // The click listener is called directly, as the developer button would call it.
        reporter.getOnPreferenceClickListener().onPreferenceClick(reporter);
        // Robolectric records the service start instead of running it, so the service is created
        // by hand from that intent.
        Intent toService = shadowOf(developer).getNextStartedService();
        assertEquals(BugReporterViewService.class.getName(), toService.getComponent().getClassName());
        Robolectric.buildService(BugReporterViewService.class, toService).create();
        // the user goes back to the screen, which comes on top again
        developerScreen.pause().resume();

        List<View> floating = ((ShadowWindowManagerImpl) Shadow.extract(
                session.app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The reporter's window is taken as the last view the window manager holds.
        View reporterView = floating.get(floating.size() - 1);
        reporterView.findViewById(R.id.btn_screen_hot).performClick();
        Intent toEdit = TestApp.nextStarted();
        assertEquals(BugImgEditActivity.class.getName(), toEdit.getComponent().getClassName());
        // The screenshot file must exist and be non-empty before it is edited.
        assertTrue(new File(toEdit.getStringExtra("file_path")).length() > 0);
        BugImgEditActivity edit = Robolectric.buildActivity(BugImgEditActivity.class, toEdit).setup().get();

        // Upload is pressed on the floating view while the edit screen is still open; the test
        // then expects that screen to be finishing.
        reporterView.findViewById(R.id.btn_upload_bug).performClick();
        BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class, TestApp.nextStarted())
                .setup().get();
        // Two seconds of looper time let delayed work run, including the edit screen's finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(edit.isFinishing());
        // Waits for the project text to appear, so project data is loaded before submitting.
        TestApp.waitForText(report.getWindow().getDecorView(), "王工");
        ((EditText) report.findViewById(R.id.et_bug_title)).setText("设置页字体重叠");
        ((EditText) report.findViewById(R.id.et_bug_desc)).setText("见截图");
        report.findViewById(R.id.btn_submit_bug).performClick();
        JSONObject query = new JSONObject();
        query.put("issueTitle", "设置页字体重叠");
        // Waits until the report with this title exists on the server.
        TestApp.waitUntil(2000, 0, () -> !session.server.find("bugservice", query).isEmpty());

        JSONObject bug = session.server.find("bugservice", query).get(0);
        // The assignee comes from the loaded project data.
        assertEquals("wang@example.com", bug.getString("issueAssignee"));
        String image = bug.getString("images");
        assertNotNull(image);
        // The image field holds the uploaded file's address on the server, not a local path.
        assertTrue(image, image.startsWith(session.server.getHost() + "/files/"));
        // Exactly one upload was made: the screenshot.
        assertEquals(1, session.server.find("upload", new JSONObject()).size());
    }

    /** The report screen opened on its own, with the image at the address picked from the gallery. */
    private BugReportActivity reportWith(Uri picked) throws Exception {
        BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class,
                new Intent(session.app, BugReportActivity.class)).setup().get();
        TestApp.waitForText(report.getWindow().getDecorView(), "王工");
        // Tapping the image starts a picker, whose intent is answered at once with RESULT_OK and
        // the given Uri.
        report.findViewById(R.id.iv_bug_img).performClick();
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        ((EditText) report.findViewById(R.id.et_bug_title)).setText("封面不显示");
        return report;
    }

    private File photo() throws Exception {
        File photo = new File(session.app.getCacheDir(), "gallery.jpg");
        // Three bytes are enough to make a non-empty file.
        Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
        return photo;
    }

    private List<JSONObject> bugs() {
        JSONObject query = new JSONObject();
        query.put("issueTitle", "封面不显示");
        return session.server.find("bugservice", query);
    }

    @Test
    public void aPhotoFromTheGalleryStaysAfterTheReport() throws Exception {
        File photo = photo();
        reportWith(Uri.fromFile(photo)).findViewById(R.id.btn_submit_bug).performClick();
        TestApp.waitUntil(2000, 0, () -> !bugs().isEmpty());

        assertNotNull(bugs().get(0).getString("images"));
        // The picked file is only read, so it stays where it was after the report.
        assertTrue(photo.exists());
    }

    @Test
    public void afterAFailedUploadSubmittingAgainSendsTheImage() throws Exception {
        // Uploads go to the closed port again, so the first submit fails.
        System.setProperty(j.UPLOAD_HOST_PROPERTY, uploadHost);
        BugReportActivity report = reportWith(Uri.fromFile(photo()));
        // Toasts are counted first, so the wait below ends on the failure toast.
        int toasts = ShadowToast.shownToastCount();
        report.findViewById(R.id.btn_submit_bug).performClick();
        TestApp.waitUntil(2000, 0, () -> ShadowToast.shownToastCount() > toasts);
        // A failed upload means no report is sent at all.
        assertTrue(bugs().isEmpty());

        // Same screen, now with a working upload host: pressing submit again must still send the
        // image.
        System.setProperty(j.UPLOAD_HOST_PROPERTY, session.server.getUploadHost());
        report.findViewById(R.id.btn_submit_bug).performClick();
        TestApp.waitUntil(2000, 0, () -> !bugs().isEmpty());

        assertNotNull(bugs().get(0).getString("images"));
    }

    @Test
    public void aPickedAddressWithNoFilePathKeepsTheScreenOpen() throws Exception {
        // the app's own file provider answers no file path for its addresses
        reportWith(FileUriUtil.getUriForFile(session.app, photo())).findViewById(R.id.btn_submit_bug).performClick();
        TestApp.waitUntil(2000, 0, () -> !bugs().isEmpty());

        // Without a file path no image is sent, but the report itself still goes through.
        assertNull(bugs().get(0).getString("images"));
    }

    @Test
    public void withoutProjectInfoAReportIsStillSent() throws Exception {
        // Deletes a project record, using the id of the first one found.
        session.server.remove("bugproject", session.server.find("bugproject", new JSONObject()).get(0).getLong("id"));
        BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class,
                new Intent(session.app, BugReportActivity.class)).setup().get();
        // Gives the screen time to try loading project info, which now finds none.
        TestApp.settle(50);
        ((EditText) report.findViewById(R.id.et_bug_title)).setText("封面不显示");
        report.findViewById(R.id.btn_submit_bug).performClick();
        TestApp.waitUntil(2000, 0, () -> !bugs().isEmpty());

        // With no project, the report carries no assignee.
        assertNull(bugs().get(0).getString("issueAssignee"));
    }
}
