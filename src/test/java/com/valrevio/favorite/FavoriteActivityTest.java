package com.valrevio.favorite;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valrevio.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My favourites list the videos (of a lesson too) and audios the user favoured. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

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

    @Test
    public void theUsersFavouritesAreListed() throws Exception {
        List<String> shown = TestApp.texts(TestApp.open(new Intent(session.app, FavoriteActivity.class),
                FavoriteActivity.class, 60));
        // The whole text list is the assertion message, so a failure shows everything that was on
        // screen.
        assertTrue(shown.toString(), shown.contains("名词") && shown.contains("课文朗读"));
    }
}
