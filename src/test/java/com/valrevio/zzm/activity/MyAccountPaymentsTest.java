/*
 * Tests the account screen of user 13812000001 against data from /standin/purchase.json.
 * openAccount signs in, starts MyAccountActivity by class name and waits for the balance to show.
 * The open helper taps a row by its text, asserts which activity that tap started and builds it
 * from the captured intent, so each test walks the screens as a user would. Results are checked on
 * screen and in the server's records through find and byId.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.valrevio.TestApp;
import com.valrevio.zzm.order.MyOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My account (from Me → 我的账户): recharging, the account's entries and the user's orders. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountPaymentsTest {

    private TestApp session;
    private MyAccountActivity account;

    @Before
    public void openAccount() throws Exception {
        session = new TestApp("/standin/purchase.json");
        TestApp.signIn("13812000001", "buyer12");
        Intent intent = new Intent();
        intent.setClassName(session.app, "com.valrevio.zzm.activity.MyAccountActivity");
        account = Robolectric.buildActivity(MyAccountActivity.class, intent).setup().get();
        // Waiting for the balance text makes sure the account data has loaded before any row is
        // tapped.
        TestApp.waitForText(root(account), "50");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the row and opens the screen it starts. */
    private <T extends Activity> T open(String row, Class<T> screen) throws Exception {
        // tap reports whether a view with that text was found; the row text is the failure
        // message.
        assertTrue(row, TestApp.tap(root(account), row, false));
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void aRechargeThroughThePaymentAppStaysUnpaid() throws Exception {
        RechargeActivity recharge = open("充值", RechargeActivity.class);
        TestApp.waitForText(root(recharge), "账户余额：¥50");
        TestApp.tap(root(recharge), "30元", false);
        TestApp.tap(root(recharge), "立即充值", false);
        // Polls until the toast reporting the unfinished recharge appears, so the assertions below
        // read the settled state.
        TestApp.waitUntil(1000, 0, () -> "充值未完成".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("充值未完成", ShadowToast.getTextOfLatestToast());
        // The order info handed to PayTask carries the chosen 30 yuan as total_amount=30.00. The
        // server's charge record stores the same sum in cents: 30 × 100 = 3000.
        assertTrue(PayTask.getLastOrderInfo(), PayTask.getLastOrderInfo().contains("total_amount=30.00"));
        JSONObject charge = session.server.find("charge", new JSONObject()).get(0);
        assertEquals(3000L, charge.getLongValue("amount"));
        // State 0 means the charge stays unpaid, which matches the balance still showing 50.
        assertEquals(0, charge.getIntValue("state"));
        assertTrue(TestApp.texts(root(recharge)).contains("账户余额：¥50"));
    }

    @Test
    public void payHistoryAndOrdersListTheUsersOwnOnly() throws Exception {
        PayHistoryActivity history = open("交易明细", PayHistoryActivity.class);
        List<String> entries = TestApp.waitForText(root(history), "小红的充值");
        assertTrue(entries.toString(), entries.contains("小红的充值"));
        // Each list must hold the signed-in user's entry and not another user's entry from the
        // same data.
        assertFalse(entries.toString(), entries.contains("小刚的充值"));

        MyOrderActivity orders = open("我的订单", MyOrderActivity.class);
        List<String> shown = TestApp.waitForText(root(orders), "十二号数学");
        assertTrue(shown.toString(), shown.contains("十二号数学"));
        assertFalse(shown.toString(), shown.contains("小刚的书"));
    }

    @Test
    public void confirmingReceiptMarksTheGoodsReceived() throws Exception {
        MyOrderActivity orders = open("我的订单", MyOrderActivity.class);
        TestApp.waitForText(root(orders), "十二号数学");

        assertTrue(TestApp.tap(root(orders), "确认收货", false));
        TestApp.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认收货", false);
        // The tap in the list only opens a confirm dialog; the dialog's own button makes the
        // request. The server's order 1231 is polled until its logisticsStatus becomes 2.
        TestApp.waitUntil(1000, 0,
                () -> session.server.byId("userorderservice", 1231L).getIntValue("logisticsStatus") == 2);

        assertEquals(2, session.server.byId("userorderservice", 1231L).getIntValue("logisticsStatus"));
    }
}
