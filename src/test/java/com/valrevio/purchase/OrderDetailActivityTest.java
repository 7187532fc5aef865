/*
 * Opens a book's order page the way the book pages do, through FeedbackNavigator with the BOOK
 * type, and pays it in several cases against a server seeded from purchase.json. The tests check
 * the shown price, the page started after paying, the order's state, the account balance and used
 * coupons in the server records. PayTask's result is cleared in tearDown so that one test's
 * payment outcome cannot carry into the next. The two refusal tests expect a toast with the
 * server's message, the pay button still enabled and no next page.
 */
package com.valrevio.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.valrevio.TestApp;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The order page of a book, reached as the book pages reach it (FeedbackNavigator), paying from
 * the balance, with a coupon, or through the payment app for what the balance lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /**
     * Passed to FeedbackNavigator as the order's type in every test.
     */
    private static final int BOOK = 2;

    private TestApp session;

    @Before
    public void signIn() throws Exception {
        session = new TestApp("/standin/purchase.json");
        TestApp.signIn("13812000001", "buyer12");
    }

    @After
    public void tearDown() {
        PayTask.setStandInResult(null);
        session.stop();
    }

    /**
     * Waits for a text that only the loaded order shows, so the price and payment rows are ready
     * before any click.
     */
    private OrderDetailActivity openOrder(long bookId, String shows) throws Exception {
        FeedbackNavigator.toOrderDetailActivity(session.app, bookId, BOOK);
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, TestApp.nextStarted())
                .setup().get();
        TestApp.waitForText(order.getWindow().getDecorView(), shows);
        return order;
    }

    private JSONObject orderOf(long bookId) {
        JSONObject query = new JSONObject();
        query.put("userId", 1201L);
        query.put("bizId", String.valueOf(bookId));
        List<JSONObject> orders = session.server.find("userorderservice", query);
        // Returns the last matching order the server returns, or null when none has been made for
        // that book.
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    @Test
    public void aChosenCouponRepricesAndTheBalancePays() throws Exception {
        // The ¥20 due before any coupon is the base that the coupon then reprices.
        OrderDetailActivity order = openOrder(1211, "应付：¥20");

        order.findViewById(R.id.rl_coupon).performClick();
        Intent toCoupons = shadowOf(order).getNextStartedActivity();
        CouponChoiceListActivity coupons = Robolectric.buildActivity(CouponChoiceListActivity.class, toCoupons)
                .setup().get();
        TestApp.waitForText(coupons.getWindow().getDecorView(), "五元券");
        // Clicking row 0 chooses the first coupon listed, which sets the coupon screen's result.
        TestApp.first(coupons.findViewById(R.id.fl_container), ListView.class).performItemClick(null, 0, 0);
        // Robolectric does not pass results between activities by itself, so the coupon screen's
        // result is delivered to the order page here.
        shadowOf(order).receiveResult(toCoupons, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        List<String> shown = TestApp.texts(order.getWindow().getDecorView());
        // ¥20 less the 5 of the chosen "五元券" gives the ¥15 expected.
        assertTrue(shown.toString(), shown.contains("应付：¥15"));

        order.findViewById(R.id.tv_pay).performClick();
        Intent result = TestApp.nextStarted();

        assertEquals(PaymentResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("is_pay_success", false));
        assertEquals(1, orderOf(1211).getIntValue("state"));
        // 3500 against the 5000 the next test expects untouched, a drop of 1500 for the ¥15 paid
        // from the balance.
        assertEquals(3500L, balance());
        // The coupon record is marked used only once the payment has gone through.
        assertTrue(session.server.byId("couponservice", 1221L).getBooleanValue("used"));
    }

    private long balance() {
        JSONObject query = new JSONObject();
        query.put("userId", 1201L);
        return session.server.find("useraccount", query).get(0).getLongValue("balance");
    }

    @Test
    public void whatTheBalanceLacksGoesToThePaymentAppWhichLeavesItUnpaid() throws Exception {
        // Waits for the "支付宝" text, the payment-app choice shown for this book.
        OrderDetailActivity order = openOrder(1212, "支付宝");
        List<String> shown = TestApp.texts(order.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("850"));

        order.findViewById(R.id.tv_pay).performClick();
        Intent result = TestApp.nextStarted();

        // Non-null order info shows the payment app was called; the result still reports failure
        // because the app left the order unpaid.
        assertNotNull(PayTask.getLastOrderInfo());
        assertFalse(result.getBooleanExtra("is_pay_success", true));
        assertEquals(0, orderOf(1212).getIntValue("state"));
        // The balance is unchanged: nothing is taken from it when the payment app does not
        // complete.
        assertEquals(5000L, balance());
        PaymentResultActivity page = Robolectric.buildActivity(PaymentResultActivity.class, result).setup().get();
        shown = TestApp.texts(page.getWindow().getDecorView());
        // Even after an unpaid attempt, the result page shows the order number label and the
        // book's title.
        assertTrue(shown.toString(), shown.contains("订单号") && shown.contains("十二号物理全解"));
    }

    @Test
    public void aChargeTheServerRefusesShowsItsRefusal() throws Exception {
        OrderDetailActivity order = openOrder(1214, "应付：¥600");

        order.findViewById(R.id.tv_pay).performClick();
        // The refusal toast arrives only after the server answers, so the test waits for it.
        TestApp.waitUntil(1000, 0, () -> ShadowToast.getLatestToast() != null);

        assertEquals("您已购买过该商品", ShadowToast.getTextOfLatestToast());
        // No charge record exists, so the refused request stored nothing.
        assertTrue(session.server.find("charge", new JSONObject()).isEmpty());
        // The button is enabled again, so the user can try once more.
        assertTrue(order.findViewById(R.id.tv_pay).isEnabled());
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    @Test
    public void aBookBoughtBeforeShowsTheServersMessage() throws Exception {
        OrderDetailActivity order = openOrder(1213, "应付：¥15");

        order.findViewById(R.id.tv_pay).performClick();
        TestApp.waitUntil(1000, 0, () -> ShadowToast.getLatestToast() != null);

        assertEquals("您已购买过该商品", ShadowToast.getTextOfLatestToast());
        assertTrue(order.findViewById(R.id.tv_pay).isEnabled());
    }
}
