package com.valrevio.kdtk.activity.list;

import static com.valrevio.TestApp.tick;
import static com.valrevio.TestApp.waitForShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.yt.ytdeep.client.dto.GoodsDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The generic list host and the dialog host show their fragments with the server's data. */
@RunWith(RobolectricTestRunner.class)
public class ListHostsTest {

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

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static <T extends View> List<T> views(Activity activity, Class<T> type) {
        return views(activity.getWindow().getDecorView(), type, new ArrayList<T>());
    }

    private static Button button(Activity activity, String text) {
        for (Button button : views(activity, Button.class)) {
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void simpleActivityShowsACodesResourcesAndABookSearch() throws Exception {
        SimpleActivity.showResourceList(RuntimeEnvironment.getApplication(), "LH1521", false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SimpleActivity list = Robolectric.buildActivity(SimpleActivity.class, started).setup().get();
        List<String> texts = waitForShown(list, "物质的变化");
        assertTrue(texts.toString(), texts.contains("资源列表"));
        assertTrue(texts.toString(), texts.contains("物质的变化"));
        assertTrue(texts.toString(), texts.contains("化学实验室"));

        Intent searchIntent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class).putExtra("type", 5);
        SimpleActivity search = Robolectric.buildActivity(SimpleActivity.class, searchIntent).setup().get();
        assertTrue(search.findViewById(com.valrevio.kdtk.R.id.common_head_id) == null);
        views(search, EditText.class).get(0).setText("化学");
        button(search, "搜索").performClick();
        texts = waitForShown(search, "九年级化学下册");
        assertTrue(texts.toString(), texts.contains("九年级化学上册"));
        assertFalse(texts.toString(), texts.contains("七年级数学上册"));
        button(search, "取消").performClick();
        assertFalse(search.isFinishing());
    }

    @Test
    public void dialogActivitySavesTheAddressForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("type", 1).putExtra("pcode", "100081");
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        List<EditText> inputs = views(dialog, EditText.class);
        assertEquals("100081", inputs.get(4).getText().toString());
        inputs.get(0).setText("张三");
        button(dialog, "保存").performClick();
        tick(20);
        assertFalse("saved without a phone", dialog.isFinishing());

        inputs.get(1).setText("13900001501");
        inputs.get(2).setText("北京市海淀区");
        inputs.get(3).setText("学院路1号");
        button(dialog, "保存").performClick();
        TestApp.waitUntil(1000, 10, () -> dialog.isFinishing());
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        JSONObject query = new JSONObject();
        query.put("userId", 1501);
        List<JSONObject> saved = user.server.find("useraddressservice", query);
        assertEquals(1, saved.size());
        assertEquals("学院路1号", saved.get(0).getString("street"));
        assertEquals("13900001501", saved.get(0).getString("mobile"));
    }

    @Test
    public void simpleActivityOrdersGoodsToTheUsersAddressAndShowsTheOrderUnpaid() throws Exception {
        GoodsDTO goods = new GoodsDTO();
        goods.setId(1541L);
        goods.setName("化学实验盒");
        goods.setPrice(2500L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class)
                .putExtra("type", 3).putExtra("data", goods).putExtra("num", 2);
        SimpleActivity ordering = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        List<String> texts = waitForShown(ordering, "13800001501");
        assertTrue(texts.toString(), texts.contains("合计：¥50"));
        button(ordering, "提交订单").performClick();
        Intent state = null;
        for (int i = 0; i < 1000 && state == null; i++) {
            tick(1);
            state = shadowOf(ordering).getNextStartedActivity();
        }
        assertTrue(ordering.isFinishing());
        SimpleActivity order = Robolectric.buildActivity(SimpleActivity.class, state).setup().get();
        texts = TestApp.shown(order);
        assertTrue(texts.toString(), texts.contains("待支付"));
        assertTrue(texts.toString(), texts.contains("数量：2"));
        JSONObject query = new JSONObject();
        query.put("userId", 1501);
        query.put("bizId", "1541");
        List<JSONObject> orders = user.server.find("userorderservice", query);
        assertEquals(1, orders.size());
        assertEquals(0, orders.get(0).getIntValue("state"));
        assertEquals(5000L, orders.get(0).getLongValue("amount"));
        assertTrue(orders.get(0).getString("address"), orders.get(0).getString("address").contains("中关村大街1号"));
    }
}
