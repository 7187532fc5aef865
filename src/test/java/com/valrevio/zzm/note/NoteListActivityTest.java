package com.valrevio.zzm.note;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.valrevio.kdtk.StudySession;
import com.valrevio.zzm.R;
import com.valrevio.zzm.navigation.BookNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A book's notes: a note is listed, shown in detail and found by a word of it. */
@RunWith(RobolectricTestRunner.class)
public class NoteListActivityTest {

    /** A book of its own each run: the notes' database is shared. */
    private final long book = 90000000L + System.nanoTime() % 1000000L;
    private final String idea = "过去完成时 had done " + book;
    private StudySession session;

    @Before
    public void writeANote() throws Exception {
        session = new StudySession();
        BookNavigator.toNoteEditActivity(session.app, null, book, 1);
        NoteEditActivity edit = session.open(NoteEditActivity.class, session.nextStarted());
        ((EditText) edit.findViewById(R.id.et_input_idea)).setText(idea);
        NoteEditActivityTest.press(edit.getWindow().getDecorView(), "保存");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void theNoteIsShownInDetail() throws Exception {
        NoteListActivity list = session.open(NoteListActivity.class,
                new Intent(session.app, NoteListActivity.class).putExtra("bookId", book));
        ArrayList<View> found = new ArrayList<View>();
        list.getWindow().getDecorView().findViewsWithText(found, idea, View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        List<String> detail = StudySession.texts(session.open(NoteDetailActivity.class, session.nextStarted()));
        assertTrue(detail.toString(), detail.contains(idea));
    }

    @Test
    public void theNoteIsFoundByAWordOfIt() throws Exception {
        BookNavigator.toNoteSearchActivity(session.app, book);
        NoteSearchActivity search = session.open(NoteSearchActivity.class, session.nextStarted());
        ((EditText) search.findViewById(R.id.et_search)).setText("had done");
        StudySession.settle(60);
        List<String> found = StudySession.texts(search);
        assertTrue(found.toString(), found.contains(idea));
    }
}
