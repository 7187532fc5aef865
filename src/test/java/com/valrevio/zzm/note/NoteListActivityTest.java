/*
 * Checks the note list, detail and search screens against a note the test writes itself. Before
 * each test a session is made from /standin/study.json, the user is signed in, and write() saves
 * one note through the real editor, using NoteEditActivityTest.press for the save button. The book
 * id and the text come from System.nanoTime(), so notes left in the shared database by earlier
 * runs do not match. Each test then opens its screen, either directly or through BookNavigator,
 * and looks for the note's text among what the screen shows.
 */
package com.valrevio.zzm.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.valrevio.zzm.navigation.BookNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's notes: a note is listed, shown in detail and found by a word of it; a book's first note
 * leaves the empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {

    /** A book of its own each run: the notes' database is shared. */
    private final long book = 90000000L + System.nanoTime() % 1000000L;
    /**
     * The text carries the book id, which makes it unique per run, and the words had done, which
     * the search test types.
     */
    private final String idea = "过去完成时 had done " + book;
    private TestApp session;

    @Before
    public void writeANote() throws Exception {
        session = new TestApp("/standin/study.json");
        TestApp.signIn("13800001010", "study10");
        write(book, idea);
    }

    /**
     * Saves a note through a fresh NoteEditActivity for the given book. Nothing here checks that
     * the save took, so a failed save only surfaces later as the note missing from a screen.
     */
    private void write(long bookId, String text) throws Exception {
        BookNavigator.toNoteEditActivity(session.app, null, bookId, 1);
        NoteEditActivity edit = TestApp.open(TestApp.nextStarted(), NoteEditActivity.class, 60);
        ((EditText) edit.findViewById(R.id.et_input_idea)).setText(text);
        NoteEditActivityTest.press(edit.getWindow().getDecorView(), "保存");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void theNoteIsShownInDetail() throws Exception {
        // The list is opened from a plain Intent with the bookId extra rather than through
        // BookNavigator.
        NoteListActivity list = TestApp.open(new Intent(session.app, NoteListActivity.class).putExtra("bookId", book),
                NoteListActivity.class, 60);
        ArrayList<View> found = new ArrayList<View>();
        list.getWindow().getDecorView().findViewsWithText(found, idea, View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        // Climbs from the matching text view up to the row that sits directly in the RecyclerView,
        // so the click lands on the list row. If no RecyclerView is above it, the climb reaches a
        // parent that is not a View and the cast throws.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Clicking the row starts NoteDetailActivity; its shown texts must include the full note
        // text, and the list of texts is the failure message.
        List<String> detail = TestApp.texts(TestApp.open(TestApp.nextStarted(), NoteDetailActivity.class, 60));
        assertTrue(detail.toString(), detail.contains(idea));
    }

    @Test
    public void theNoteIsFoundByAWordOfIt() throws Exception {
        BookNavigator.toNoteSearchActivity(session.app, book);
        NoteSearchActivity search = TestApp.open(TestApp.nextStarted(), NoteSearchActivity.class, 60);
        ((EditText) search.findViewById(R.id.et_search)).setText("had done");
        TestApp.settle(60);
        List<String> found = TestApp.texts(search);
        assertTrue(found.toString(), found.contains(idea));
    }

    @Test
    public void aBooksFirstNoteLeavesTheEmptyList() throws Exception {
        long other = book + 1;
        NoteListActivity list = TestApp.open(new Intent(session.app, NoteListActivity.class).putExtra("bookId", other),
                NoteListActivity.class, 60);
        // The other book id has no note yet, so the list first shows its empty view. Writing a
        // note for that book from a separate editor while this list stays open must hide the view,
        // so the list has to refresh on its own.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_empty).getVisibility());
        write(other, "第一条 " + other);
        TestApp.settle(60);
        assertEquals(View.GONE, list.findViewById(R.id.ll_empty).getVisibility());
    }
}
