package com.valrevio.bugreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.f.a.d.j;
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
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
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
        reporter.getOnPreferenceClickListener().onPreferenceClick(reporter);
        Intent toService = shadowOf(developer).getNextStartedService();
        assertEquals(BugReporterViewService.class.getName(), toService.getComponent().getClassName());
        Robolectric.buildService(BugReporterViewService.class, toService).create();
        // the user goes back to the screen, which comes on top again
        developerScreen.pause().resume();

        List<View> floating = ((ShadowWindowManagerImpl) Shadow.extract(
                session.app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View reporterView = floating.get(floating.size() - 1);
        reporterView.findViewById(R.id.btn_screen_hot).performClick();
        Intent toEdit = TestApp.nextStarted();
        assertEquals(BugImgEditActivity.class.getName(), toEdit.getComponent().getClassName());
        assertTrue(new File(toEdit.getStringExtra("file_path")).length() > 0);
        BugImgEditActivity edit = Robolectric.buildActivity(BugImgEditActivity.class, toEdit).setup().get();

        reporterView.findViewById(R.id.btn_upload_bug).performClick();
        BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class, TestApp.nextStarted())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(edit.isFinishing());
        TestApp.waitForText(report.getWindow().getDecorView(), "王工");
        ((EditText) report.findViewById(R.id.et_bug_title)).setText("设置页字体重叠");
        ((EditText) report.findViewById(R.id.et_bug_desc)).setText("见截图");
        report.findViewById(R.id.btn_submit_bug).performClick();
        JSONObject query = new JSONObject();
        query.put("issueTitle", "设置页字体重叠");
        TestApp.waitUntil(2000, 0, () -> !session.server.find("bugservice", query).isEmpty());

        JSONObject bug = session.server.find("bugservice", query).get(0);
        assertEquals("wang@example.com", bug.getString("issueAssignee"));
        String image = bug.getString("images");
        assertNotNull(image);
        assertTrue(image, image.startsWith(session.server.getHost() + "/files/"));
        assertEquals(1, session.server.find("upload", new JSONObject()).size());
    }
}
