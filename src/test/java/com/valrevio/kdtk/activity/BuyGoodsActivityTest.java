/*
 * Signs in as user 1501 from listhosts.json and opens BuyGoodsActivity for a book, waiting until
 * the buy button shows. One book costs more than the ¥10 balance, so buying leads to
 * RechargeActivity. The charge left unpaid changes nothing, while a recharge that returns OK after
 * the balance grew reopens the buy dialog with the new balance. Another book is paid from the
 * balance, and a screen opened without an order type just closes. Balances are stored in
 * hundredths: 1000 is shown as ¥10.
 */
package com.valrevio.kdtk.activity;

import static com.valrevio.TestApp.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.kdtk.R;
import com.valrevio.TestApp;
import com.valrevio.zzm.activity.RechargeActivity;
import com.yt.ytdeep.client.dto.UserOrderDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Buying goods whose price the balance doesn't cover goes to charging the account, which ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyGoodsActivityTest {

    private TestApp user;

    @Before
    public void signIn() throws Exception {
        user = new TestApp("/standin/listhosts.json");
        TestApp.signIn("13800001501", "host1501");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    /** Opens the buy screen of the book as BuyGoodsActivity.toActivity does, once its buy button shows. */
    private BuyGoodsActivity openBuyScreen(long bookId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BuyGoodsActivity.toActivity(app, UserOrderDTO.USERORDER_ORDERTYPE_BUY_BOOK, bookId, 1);
        // toActivity starts the screen from the application, so the started intent is read from
        // the application's shadow and built here.
        BuyGoodsActivity buy = Robolectric.buildActivity(BuyGoodsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View buyButton = buy.findViewById(R.id.tv_buy);
        // The buy button only becomes visible once the book's data has loaded, and every test
        // waits for that first.
        TestApp.waitUntil(1000, 10, () -> buyButton.getVisibility() == View.VISIBLE);
        return buy;
    }

    @Test
    public void aShortBalanceGoesToRechargeWhichTheBillingStandInLeavesUnpaid() throws Exception {
        BuyGoodsActivity buy = openBuyScreen(1511);
        View buyButton = buy.findViewById(R.id.tv_buy);
        List<String> texts = TestApp.shown(buy);
        assertTrue(texts.toString(), texts.contains("九年级化学上册"));
        assertTrue(texts.toString(), texts.contains("余额：¥10"));

        buyButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button confirm = TestApp.first(dialog.getWindow().getDecorView(), Button.class);
        assertEquals("余额不足，去充值", confirm.getText().toString());
        confirm.performClick();
        Intent recharge = shadowOf(buy).getNextStartedActivity();
        // Resolving through the package manager checks the target class whether the intent names
        // its component directly or not.
        assertEquals(RechargeActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(recharge, 0).activityInfo.name);

        Activity charging = Robolectric.buildActivity(RechargeActivity.class, recharge).setup().get();
        TestApp.find(charging.getWindow().getDecorView(), "立即充值", true).performClick();
        JSONObject query = new JSONObject();
        query.put("userId", 1501);
        List<JSONObject> charges = user.server.find("charge", query);
        // The loop ticks at most 1000 times until a charge record appears, and the extra ticks let
        // any later work run. The asserts still use the list fetched inside the loop.
        for (int i = 0; i < 1000 && charges.isEmpty(); i++) {
            tick(1);
            charges = user.server.find("charge", query);
        }
        tick(50);
        assertEquals(1, charges.size());
        assertEquals(0, charges.get(0).getIntValue("state"));
        assertEquals(1000L, user.server.find("useraccount", query).get(0).getLongValue("balance"));
        query.put("state", 1);
        query.put("bizId", "1511");
        // No order in state 1 exists for book 1511, so nothing was bought, and the buy screen
        // stays open.
        assertTrue(user.server.find("userorderservice", query).isEmpty());
        assertFalse(buy.isFinishing());
    }

    @Test
    public void aRechargeThatRaisesTheBalanceReopensTheBuyDialogWithIt() throws Exception {
        BuyGoodsActivity buy = openBuyScreen(1511);
        View buyButton = buy.findViewById(R.id.tv_buy);
        buyButton.performClick();
        TestApp.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).performClick();
        // The recharge is started for a result, and that same intent is used later to hand the
        // result back.
        Intent recharge = shadowOf(buy).getNextStartedActivityForResult().intent;
        Activity charging = Robolectric.buildActivity(RechargeActivity.class, new Intent(recharge)).setup().get();
        TestApp.waitForShown(charging, "账户余额：¥10");

        // The charge is paid elsewhere while the payment app is open: the account now holds ¥50.
        JSONObject query = new JSONObject();
        query.put("userId", 1501);
        // The stored balance is set to 5000, which is ¥50, on the record the server returns.
        user.server.find("useraccount", query).get(0).put("balance", 5000L);
        TestApp.find(charging.getWindow().getDecorView(), "立即充值", true).performClick();
        // The test waits until the charging screen has set RESULT_OK.
        TestApp.waitUntil(1000, 10, () -> shadowOf(charging).getResultCode() == Activity.RESULT_OK);
        // The buy screen is given the charging screen's result as if that screen had closed, with
        // no data intent.
        shadowOf(buy).receiveResult(recharge, shadowOf(charging).getResultCode(), null);

        View reopened = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确认购买", TestApp.first(reopened, Button.class).getText().toString());
        // The dialog message is found by its opening text and must end with the raised balance,
        // ¥50.
        String message = TestApp.find(reopened, "购买【").getText().toString();
        assertTrue(message, message.endsWith("余额：¥50"));
    }

    @Test
    public void aBookTheBalanceCoversIsPaidFromIt() throws Exception {
        BuyGoodsActivity buy = openBuyScreen(1518);
        View buyButton = buy.findViewById(R.id.tv_buy);

        buyButton.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Button confirm = TestApp.first(dialog, Button.class);
        assertEquals("确认购买", confirm.getText().toString());
        confirm.performClick();
        // The dialog's texts are polled until the purchase reports success.
        TestApp.waitUntil(1000, 10, () -> TestApp.texts(dialog).contains("购买成功"));

        assertTrue(TestApp.texts(dialog).toString(), TestApp.texts(dialog).contains("购买成功"));
        JSONObject query = new JSONObject();
        query.put("userId", 1501);
        // The balance falls from 1000 to 400, and exactly one order for book 1518 is left in state
        // 1.
        assertEquals(400L, user.server.find("useraccount", query).get(0).getLongValue("balance"));
        query.put("bizId", "1518");
        List<JSONObject> orders = user.server.find("userorderservice", query);
        assertEquals(1, orders.size());
        assertEquals(1, orders.get(0).getIntValue("state"));
    }

    @Test
    public void openedWithoutATypeItClosesAndIsDestroyedQuietly() {
        Application app = RuntimeEnvironment.getApplication();
        BuyGoodsActivity buy = Robolectric.buildActivity(BuyGoodsActivity.class,
                new Intent(app, BuyGoodsActivity.class).putExtra("id", 1518L)).setup().destroy().get();
        assertTrue(buy.isFinishing());
    }
}
