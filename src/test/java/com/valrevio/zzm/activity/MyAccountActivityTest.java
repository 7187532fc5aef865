/*
 * Signs in user 13800000081 through the Me tab's account row and opens MyAccountActivity. It then
 * checks that the balance, the order count and the coupon count held by the server all appear
 * among the screen's texts.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertTrue;

import com.valrevio.TestApp;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/** Me → 我的账户 shows the user's balance and counts from the server. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Accounts.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBalanceOrdersAndCouponsAreShown() throws Exception {
        Accounts.tapMeRow("13800000081", "reader81", R.id.item_account);
        MyAccountActivity account = Accounts.open(MyAccountActivity.class);
        // settle lets the account requests answer before the texts are collected.
        TestApp.settle(60);

        List<String> shown = TestApp.texts(account.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("12.5"));
        assertTrue(shown.toString(), shown.contains("我的订单（2）"));
        assertTrue(shown.toString(), shown.contains("优惠券（1）"));
    }
}
