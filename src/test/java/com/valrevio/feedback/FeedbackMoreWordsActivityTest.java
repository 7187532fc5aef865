package com.valrevio.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A player's "more words" page sends the user's words about a resource to customer service. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackMoreWordsActivityTest {

    private TestApp session;

    @Before
    public void signIn() throws Exception {
        session = new TestApp("/standin/purchase.json");
        TestApp.signIn("13812000001", "buyer12");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void theWordsAboutAResourceReachCustomerService() throws Exception {
        ResourceDTO resource = new ResourceDTO();
        resource.setId(1271L);
        resource.setBookId(1211L);
        FeedbackNavigator.toFeedbackMoreWordsActivity(session.app, resource, false, 1211L,
                UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_BOOK);
        FeedbackMoreWordsActivity page = Robolectric.buildActivity(FeedbackMoreWordsActivity.class,
                TestApp.nextStarted()).setup().get();
        // Submit starts disabled while the input is empty.
        assertFalse(page.findViewById(R.id.btn_submit).isEnabled());

        ((EditText) page.findViewById(R.id.et_input)).setText("第三页的音频和文字对不上");
        ((EditText) page.findViewById(R.id.et_contact_way)).setText("12345");
        // The typed message has 12 characters, so the counter reads 12 of the 200 allowed.
        assertEquals("12 / 200", ((TextView) page.findViewById(R.id.tv_word_num)).getText().toString());
        page.findViewById(R.id.btn_submit).performClick();
        JSONObject query = new JSONObject();
        query.put("userId", 1201L);
        // Submitting is asynchronous, so the test polls the server for the buyer's record before
        // checking anything.
        TestApp.waitUntil(1000, 0, () -> !session.server.find("usersuggestionservice", query).isEmpty());

        assertTrue(page.isFinishing());
        List<JSONObject> sent = session.server.find("usersuggestionservice", query);
        assertEquals(1, sent.size());
        assertEquals("第三页的音频和文字对不上", sent.get(0).getString("content"));
        // The contact is stored with the prefix "qq：" and a full-width colon in front of the typed
        // digits.
        assertEquals("qq：12345", sent.get(0).getString("contact"));
        // resId comes from the ResourceDTO passed in, not from the book id.
        assertEquals(Long.valueOf(1271), sent.get(0).getLong("resId"));
    }
}
