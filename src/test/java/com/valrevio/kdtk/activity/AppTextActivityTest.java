package com.valrevio.kdtk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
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
        server = Accounts.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theTextOfTheCodeIsShown() throws Exception {
        FeedbackNavigator.toWebActivityForAppText(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.use_rule),
                RuntimeEnvironment.getApplication().getString(R.string.coupon_explain));
        AppTextActivity text = Accounts.open(AppTextActivity.class);
        TestApp.settle(50);

        assertEquals("<p>每个订单限用一张优惠券</p>",
                shadowOf(webView(text.getWindow().getDecorView())).getLastLoadData().data);
    }
}
