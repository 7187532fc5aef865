package com.valrevio.lesson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.ValnevelPDFActivity;
import com.valrevio.lesson.comment.CommentContainerActivity;

import com.valrevio.TestApp;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.service.MediaPlayerService;
import com.valrevio.zzm.lesson.audio.LessonAudioPlayerActivity;
import com.valrevio.zzm.view.SlidingUpPanelLayout;
import com.valrevio.zzm.view.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A lesson's page: joined free or bought, commented on, its audio played, its video shown below the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailActivityTest {

    private TestApp session;

    @Before
    public void signIn() throws Exception {
        session = new TestApp("/standin/study.json");
        TestApp.signIn("13800001010", "study10");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private LessonDetailActivity openLesson(long lessonId) throws Exception {
        ContentNavigator.openLessonDetail(session.app, lessonId, "test");
        return TestApp.open(TestApp.nextStarted(), LessonDetailActivity.class, 60);
    }

    /** Taps the catalogue row that shows the text. */
    private static void tapRow(LessonDetailActivity lesson, String title) throws InterruptedException {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches by case-insensitive containment, so the first view in tree
        // order whose text includes the title is used.
        lesson.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // Climbs to the AdapterView's direct child so the row and its position can be passed to
        // performItemClick.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // The click passes the row's position and an item id of 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        TestApp.settle(10);
    }

    @Test
    public void theLessonsAudioPlays() throws Exception {
        tapRow(openLesson(9601L), "名词朗读");
        Intent toPlayer = TestApp.nextStarted();
        // Binds the media service so the test can read what it is playing once the player screen
        // is open.
        MediaPlayerService player = TestApp.bindService(MediaPlayerService.class);
        List<String> shown = TestApp.texts(TestApp.open(toPlayer, LessonAudioPlayerActivity.class, 60));
        // The lesson's title must be shown in place of the layout's placeholder text.
        assertTrue(shown.toString(), shown.contains("名词朗读") && !shown.contains("Title bottom line"));
        assertEquals("名词朗读", player.getCurrentItem().getTitle());
    }

    /** Runs the panel's frames until it rests: the test's window draws none. */
    private static void slide(SlidingUpPanelLayout panel) throws Exception {
        // Each poll calls computeScroll to move the panel one step. Polling stops once the panel
        // is no longer DRAGGING, or after 200 polls.
        TestApp.waitUntil(200, 10, () -> {
            panel.computeScroll();
            return panel.getPanelState() != PanelState.DRAGGING;
        });
    }

    @Test
    public void aVideoPlayedFromTheOpenCatalogueCollapsesIt() throws Exception {
        LessonDetailActivity lesson = openLesson(9601L);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) lesson.findViewById(R.id.view_sliding_up);
        // The panel is expanded and settled first, so the collapse checked afterwards comes from
        // the video tap.
        panel.setPanelState(PanelState.EXPANDED);
        slide(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        tapRow(lesson, "名词");
        slide(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
    }

    @Test
    public void theLessonsDocumentIsFetchedAndOpensInTheViewer() throws Exception {
        // Just enough bytes to compare; the test checks that the downloaded file equals them byte
        // for byte.
        final byte[] pdf = "%PDF-1.4 lesson notes".getBytes("UTF-8");
        // Binds on loopback with port 0, so the system picks a free port, which is read back for
        // the resource's URL.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/notes.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        files.start();
        try {
            session.server.byId("lessonservice", 9601L).getJSONArray("chapters").getJSONObject(0)
                    .getJSONArray("resources").add(new JSONObject().fluentPut("id", 9624).fluentPut("title", "名词讲义")
                    .fluentPut("type", 3).fluentPut("authType", 0)
                    .fluentPut("content", "http://127.0.0.1:" + files.getAddress().getPort() + "/notes.pdf"));
            tapRow(openLesson(9601L), "名词讲义");
            Intent toViewer = TestApp.nextStarted();
            assertEquals(ValnevelPDFActivity.class.getName(), toViewer.getComponent().getClassName());
            // The viewer's data is a file path, and the file holds exactly the served bytes, so
            // the document was fetched before the viewer started.
            assertArrayEquals(pdf, Files.readAllBytes(new File(toViewer.getData().getPath()).toPath()));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            files.stop(0);
        }
    }

    @Test
    public void aFreeLessonIsJoined() throws Exception {
        LessonDetailActivity lesson = openLesson(9601L);
        lesson.findViewById(R.id.btn_add).performClick();
        TestApp.settle(60);
        assertTrue(ShadowToast.showedToast("加入课程成功"));
        JSONObject joined = new JSONObject();
        joined.put("userId", 1010L);
        joined.put("lessonId", 9601L);
        // Besides the toast, the server holds exactly one join row for the user and lesson.
        assertEquals(1, session.server.find("userlessonservice", joined).size());
    }

    @Test
    public void aPaidLessonGoesToItsOrder() throws Exception {
        LessonDetailActivity lesson = openLesson(9602L);
        lesson.findViewById(R.id.btn_add).performClick();
        TestApp.settle(60);
        Intent toOrder = TestApp.nextStarted();
        // The order screen gets the lesson id as bizId.
        assertEquals(9602L, toOrder.getLongExtra("bizId", 0));
        assertEquals("com.valrevio.purchase.OrderDetailActivity", toOrder.getComponent().getClassName());
    }

    @Test
    public void aCommentIsPosted() throws Exception {
        LessonDetailActivity lesson = openLesson(9601L);
        lesson.findViewById(R.id.btn_write_comment).performClick();
        Intent toComment = TestApp.nextStarted();
        CommentContainerActivity comment = TestApp.open(toComment, CommentContainerActivity.class, 60);
        comment.findViewById(R.id.btn_submit).performClick();
        // Submitting with the field empty only shows a toast. The text is entered after that and
        // submitted again.
        assertTrue(ShadowToast.showedToast("请输入评论内容"));
        ((EditText) comment.findViewById(R.id.et_comment)).setText("讲得很清楚");
        comment.findViewById(R.id.btn_submit).performClick();
        TestApp.settle(60);
        assertTrue(ShadowToast.showedToast("评论成功"));
        JSONObject posted = new JSONObject();
        posted.put("targetId", 9601L);
        posted.put("targetType", 3);
        // The comment is stored against the lesson with targetType 3, and its text is in
        // txtcontent.
        assertEquals("讲得很清楚", session.server.find("statusesservice", posted).get(0).getString("txtcontent"));
    }
}
