package com.valrevio.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valrevio.TestApp;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Help and feedback (reached by its intent) opens a help article, on which the user votes once. */
@RunWith(RobolectricTestRunner.class)
public class CommonProblemActivityTest {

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
    public void aHelpArticleTakesOneVote() throws Exception {
        FeedbackActivity help = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TestApp.waitForText(help.getWindow().getDecorView(), "怎样充值");
        ListView problems = (ListView) help.findViewById(R.id.list_problem);
        // A null view at position 0 still fires the list's item listener as if the first row were
        // tapped. The intent it starts is read back on the next line.
        problems.performItemClick(null, 0, 0);
        Intent toArticle = shadowOf(help).getNextStartedActivity();
        CommonProblemActivity article = Robolectric.buildActivity(CommonProblemActivity.class, toArticle).setup().get();
        TestApp.settle(30);

        List<String> shown = TestApp.texts(article.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("怎样充值") && shown.contains("有帮助")
                && shown.contains("没帮助") && shown.contains("没有解决？联系客服"));
        article.findViewById(R.id.rb_upvote).performClick();
        // The vote reaches the server asynchronously, so the test polls the record until upvote
        // leaves 0. Only then does it assert exactly 1, which a vote sent twice would break.
        TestApp.waitUntil(1000, 0, () -> session.server.byId("apptextservice", 1251L).getIntValue("upvote") != 0);

        assertEquals(1, session.server.byId("apptextservice", 1251L).getIntValue("upvote"));
        // The mask view must be visible once the vote has been made.
        assertEquals(View.VISIBLE, article.findViewById(R.id.tv_mask).getVisibility());
    }
}
