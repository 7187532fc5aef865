/*
 * Exercises the note editor for one book. Each test makes a TestApp session from
 * /standin/study.json, signs in, and has BookNavigator start the editor for BOOK. It then opens
 * the started intent as a NoteEditActivity. The tests click views, type the note text, feed
 * activity results back through Robolectric's shadows, and press the save button through press(),
 * which finds it by its label. saved() reads the outcome straight from NoteManager by the note's
 * text, so the checks rest on what was stored rather than on the screen, and tearDown stops the
 * session after every test.
 */
package com.valrevio.zzm.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valrevio.TestApp;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.zzm.R;
import com.valrevio.zzm.navigation.BookNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Writing a note on a book: the empty note is refused, a written one is kept with its tags and image. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditActivityTest {

    /**
     * The book every note here is written to; saved() filters on the same id, so changing one
     * means changing both.
     */
    private static final long BOOK = 9801L;

    private TestApp session;
    private NoteEditActivity edit;
    /** Unique to each run: the notes' database is shared. */
    private final String idea = "现在进行时 " + System.nanoTime();

    @Before
    public void openTheEditor() throws Exception {
        // toNoteEditActivity starts the editor's intent, TestApp.nextStarted() takes that intent,
        // and open() builds the activity from it with 60 passed as its limit.
        session = new TestApp("/standin/study.json");
        TestApp.signIn("13800001010", "study10");
        BookNavigator.toNoteEditActivity(session.app, null, BOOK, 1);
        edit = TestApp.open(TestApp.nextStarted(), NoteEditActivity.class, 60);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Clicks the first view under root whose text contains the label, ignoring case, as
     * findViewsWithText matches. With no match, found.get(0) throws and the test fails there.
     * settle(5) then gives the click's work time to finish. It is static and package-visible
     * because NoteListActivityTest reuses it.
     */
    static void press(View root, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        TestApp.settle(5);
    }

    /**
     * Looks the note up by BOOK and by this run's unique text; it gives null when nothing was
     * stored, so a failed save shows as a NullPointerException where the test dereferences it.
     */
    private UserNote saved() {
        List<UserNote> notes = NoteManager.getInstance().queryNotes(0, 1010L, BOOK, 1, idea);
        return notes.isEmpty() ? null : notes.get(0);
    }

    @Test
    public void anEmptyNoteIsRefusedAndAWrittenOneKept() throws Exception {
        // Saving while the text field is still empty must bring the refusal toast; showedToast
        // searches every toast shown so far, not only the latest.
        press(edit.getWindow().getDecorView(), "保存");
        assertTrue(ShadowToast.showedToast("笔记内容不能为空"));

        ((EditText) edit.findViewById(R.id.et_input_idea)).setText(idea);
        press(edit.getWindow().getDecorView(), "保存");
        assertTrue(ShadowToast.showedToast("笔记已保存"));
        // The stored text must equal the typed one exactly, which also shows the note went where
        // saved() looks.
        assertEquals(idea, saved().getTxtcontent());
    }

    @Test
    public void anImageFromTheGalleryIsAttached() throws Exception {
        ((ViewGroup) edit.findViewById(R.id.fl_note_image)).getChildAt(0).performClick();
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A real 40x30 PNG is written to the app's cache and returned as the picked Uri, so the
        // editor gets a file it can read; settle(100) leaves time for that work before the text is
        // typed.
        File picture = new File(session.app.getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestApp.settle(100);

        ((EditText) edit.findViewById(R.id.et_input_idea)).setText(idea);
        press(edit.getWindow().getDecorView(), "保存");
        // The stored image path must end in .jpg although a PNG was picked, and the path itself is
        // the failure message; saved() is queried twice here.
        assertTrue(saved().getImgs(), saved().getImgs().endsWith(".jpg"));
    }

    @Test
    public void aTagIsKeptWithTheNote() throws Exception {
        // The editor starts the tag screen for result, but the test builds it itself from that
        // intent. The last child of the tag fragment's view is where the text goes, and 语法 typed
        // with a trailing space must come back as the tag 语法, as the last assert shows.
        edit.findViewById(R.id.rl_tag_item).performClick();
        Intent toTags = shadowOf(edit).getNextStartedActivityForResult().intent;
        NoteTagEditActivity tags = Robolectric.buildActivity(NoteTagEditActivity.class, toTags).setup().get();
        ViewGroup flow = (ViewGroup) tags.getSupportFragmentManager().findFragmentById(R.id.frag_edit_tag).getView();
        ((EditText) flow.getChildAt(flow.getChildCount() - 1)).setText("语法 ");
        TestApp.settle(5);
        // Leaving by back is what sets the tag screen's result, so it must run before
        // getResultIntent() is read and handed to the editor.
        tags.onBackPressed();
        shadowOf(edit).receiveResult(toTags, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        TestApp.settle(5);

        ((EditText) edit.findViewById(R.id.et_input_idea)).setText(idea);
        press(edit.getWindow().getDecorView(), "保存");
        // String.valueOf prints the tag list, so exactly one tag 语法 must be kept, and a null list
        // fails as the text null instead of throwing.
        assertEquals("[语法]", String.valueOf(saved().getTags()));
    }
}
