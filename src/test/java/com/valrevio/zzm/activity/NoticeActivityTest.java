/*
 * Signs in user 13800000081 and walks NoticeActivity from its group list into one group's notices.
 * From there it opens NoticeDetailActivity and checks the HTML that its WebViewFragment loaded.
 * The fragment helper finds fragments by type, so the lookups do not depend on fragment order. A
 * second test starts the detail screen with an empty intent to check that it stays open.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import com.valrevio.TestApp;
import com.valrevio.common.WebViewFragment;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.NoticeGroupsFragment;
import com.valrevio.zzm.fragment.NoticeListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

/** The notices (reached by their intent): a group, its notices, one notice's text. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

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

    /**
     * Returns the first fragment of the given type, cast to it. If none is found, the test fails
     * with the type's name.
     */
    private static <T extends Fragment> T fragment(NoticeActivity notices, Class<T> type) {
        for (Fragment fragment : notices.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void aNoticeOfAGroupOpensWithItsText() throws Exception {
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class)).setup().get();
        TestApp.settle(50);
        ListView groups = (ListView) fragment(notices, NoticeGroupsFragment.class).getView().findViewById(R.id.list_view);
        assertTrue(TestApp.texts(groups).contains("系统通知"));
        // Clicking child 0 at position 0 with id 0 imitates tapping the first group; settle then
        // lets its notices load.
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        TestApp.settle(50);

        ListView list = (ListView) fragment(notices, NoticeListFragment.class).getView().findViewById(R.id.list_view);
        List<String> shown = TestApp.texts(list);
        assertTrue(shown.toString(), shown.contains("暑期活动开始了"));
        list.performItemClick(list.getChildAt(0), 0, 0);

        NoticeDetailActivity detail = Accounts.open(NoticeDetailActivity.class);
        TestApp.settle(50);
        WebView web = ((WebViewFragment) detail.getSupportFragmentManager().getFragments().get(0)).getWebView();
        // The notice body reaches the WebView through loadDataWithBaseURL, so the shadow's last
        // data must equal the server's HTML exactly.
        assertEquals("<p>七月一日起，每天打卡送积分</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aNoticeScreenStartedWithoutExtrasOpens() {
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class)).setup().get();
        // Without extras, the detail screen must not finish itself during setup.
        assertFalse(detail.isFinishing());
    }
}
