package com.valrevio.favorite;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valrevio.kdtk.StudySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My favourites list the videos (of a lesson too) and audios the user favoured. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    private StudySession session;

    @Before
    public void signIn() throws Exception {
        session = new StudySession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void theUsersFavouritesAreListed() throws Exception {
        List<String> shown = StudySession.texts(session.open(FavoriteActivity.class,
                new Intent(session.app, FavoriteActivity.class)));
        assertTrue(shown.toString(), shown.contains("名词") && shown.contains("课文朗读"));
    }
}
