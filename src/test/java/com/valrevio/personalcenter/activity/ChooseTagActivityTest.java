/*
 * Opens the tag chooser for a signed-in user, taps one tag in its pager, confirms, and checks the
 * usercats record the server holds for user 81. The settle calls give the tag list and the save
 * request time to finish before the view is touched or the record is read.
 */
package com.valrevio.personalcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.personalcenter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The interest tags (reached by their intent): the tags tapped are stored for the user. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTagActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Accounts.startServer();
        Accounts.signIn("13800000081", "reader81");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theChosenTagsAreStored() throws Exception {
        // Built with an explicit intent because the test reaches the screen directly rather than
        // through a menu.
        ChooseTagActivity tags = Robolectric.buildActivity(ChooseTagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseTagActivity.class)).setup().get();
        TestApp.settle(60);
        Accounts.tap(tags.findViewById(R.id.pager_tag), "英语");
        tags.findViewById(R.id.btn_choose_done).performClick();
        TestApp.settle(60);

        assertTrue(tags.isFinishing());
        JSONObject query = new JSONObject();
        query.put("userId", 81);
        // Only one tag was tapped, so catIds is expected to hold that single id; an extra tag or a
        // lost save fails here.
        assertEquals("822", server.find("usercats", query).get(0).getString("catIds"));
    }
}
