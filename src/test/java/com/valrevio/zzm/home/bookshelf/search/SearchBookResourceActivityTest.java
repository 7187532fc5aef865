package com.valrevio.zzm.home.bookshelf.search;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.valrevio.zzm.R;
import com.valrevio.zzm.Reader;
import com.valrevio.zzm.navigation.BookNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Searching the resources of 九年级数学上册 (9012), whose section 1.1 holds 实数讲解. */
@RunWith(RobolectricTestRunner.class)
public class SearchBookResourceActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWordOfItsTitleFindsTheResource() throws Exception {
        server = Reader.startServer();
        Reader.signIn();
        BookNavigator.toSearchBookResourceActivity(RuntimeEnvironment.getApplication(), 9012L);
        final SearchBookResourceActivity search = Reader.open(Reader.next(), SearchBookResourceActivity.class);

        ((EditText) search.findViewById(R.id.btn_search)).setText("实数");

        assertTrue(Reader.waitFor(new Reader.Check() {
            @Override
            public boolean done() {
                return Reader.texts(search).toString().contains("实数讲解");
            }
        }));
    }
}
