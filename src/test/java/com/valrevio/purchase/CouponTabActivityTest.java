/*
 * Follows My account to the coupon tabs and checks that each ViewPager page lists only the
 * signed-in user's coupons of its kind. The account screen is built directly, its "优惠券" row is
 * tapped, and the intent it starts is used to build CouponTabActivity. The test then polls until
 * both pages have loaded before reading them.
 */
package com.valrevio.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.MyAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** My account → 优惠券: the user's coupons under 可用 and 已失效. */
@RunWith(RobolectricTestRunner.class)
public class CouponTabActivityTest {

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

    /** The texts of the tab's page (none while it is not made). */
    private static List<String> page(CouponTabActivity coupons, int position) {
        // FragmentPagerAdapter tags its fragments with "android:switcher:" plus the pager id and
        // the position, so this finds the page without reaching into the adapter.
        Fragment page = coupons.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        // An empty list while the page or its view is missing lets the polling below simply try
        // again.
        return page == null || page.getView() == null ? new ArrayList<String>() : TestApp.texts(page.getView());
    }

    @Test
    public void eachTabListsOnlyTheUsersOwnCouponsOfItsKind() throws Exception {
        Intent intent = new Intent();
        intent.setClassName(session.app, "com.valrevio.zzm.activity.MyAccountActivity");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, intent).setup().get();
        View root = account.getWindow().getDecorView();
        // Waiting for the count in the label means the account data has loaded before the row is
        // tapped.
        TestApp.waitForText(root, "优惠券（1）");
        // tap must report that it found the row, so a missing row fails here rather than at the
        // intent check below.
        assertTrue(TestApp.tap(root, "优惠券", false));
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(CouponTabActivity.class.getName(), next.getComponent().getClassName());
        CouponTabActivity coupons = Robolectric.buildActivity(CouponTabActivity.class, next).setup().get();
        // Both pages must be made; a ViewPager keeps the neighbouring page created, so page 1
        // loads without a swipe.
        TestApp.waitUntil(() -> page(coupons, 0).contains("五元券") && page(coupons, 1).contains("旧券"));

        List<String> tabs = TestApp.shown(coupons);
        assertTrue(tabs.toString(), tabs.contains("可用") && tabs.contains("已失效"));
        List<String> usable = page(coupons, 0);
        assertTrue(usable.toString(), usable.contains("五元券"));
        // A coupon of another user must appear on neither tab, and the expired one must not appear
        // among the usable ones.
        assertFalse(usable.toString(), usable.contains("旧券") || usable.contains("小刚的券"));
        List<String> spent = page(coupons, 1);
        assertTrue(spent.toString(), spent.contains("旧券"));
        assertFalse(spent.toString(), spent.contains("五元券") || spent.contains("小刚的券"));
    }
}
