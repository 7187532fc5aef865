package com.valrevio.kdtk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valrevio.TestApp;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.kdtk.util.FeedbackNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A text the server keeps under a code, opened as the coupon pages open their rules. */
@RunWith(RobolectricTestRunner.class)
public class AppTextActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and tearDown stops it.
        server = Accounts.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTextOfTheCodeIsShown() throws Exception {
        FeedbackNavigator.toWebActivityForAppText(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.use_rule),
                RuntimeEnvironment.getApplication().getString(R.string.coupon_explain));
        AppTextActivity text = Accounts.open(AppTextActivity.class);
        TestApp.settle(50);

        // Robolectric records the last loadDataWithBaseURL call, so the exact HTML string handed
        // to the first WebView can be compared directly.
        assertEquals("<p>每个订单限用一张优惠券</p>",
                shadowOf(TestApp.first(text.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data);
    }
}
