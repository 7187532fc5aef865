package com.valrevio.kdtk.activity.list;

import static com.valrevio.TestApp.tick;
import static com.valrevio.TestApp.waitForShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.purchase.view.OrderAddressView;
import com.sun.net.httpserver.HttpServer;
import com.yt.ytdeep.client.dto.GoodsDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.photoview.PhotoView;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The generic list host and the dialog host show their fragments with the server's data. */
@RunWith(RobolectricTestRunner.class)
public class ListHostsTest {

    /**
     * Session of the signed-in user; its server field is queried to check what the screens stored.
     */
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

    /**
     * Depth-first walk in pre-order: a view is added before its children, so the list follows
     * layout order and tests can pick fields by index. A matching ViewGroup is added and its
     * children are still searched.
     */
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
        // Starting at the decor view covers the whole window, not only the content view.
        return views(activity.getWindow().getDecorView(), type, new ArrayList<T>());
    }

    /**
     * Returns the first button in tree order whose text equals the given text. contentEquals
     * compares characters with the CharSequence, so styled text still matches. No match fails the
     * test with an AssertionError that names the text.
     */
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
        // The static helper only starts the screen; the test then builds the recorded intent, so
        // the extras are exactly those the helper set.
        SimpleActivity.showResourceList(RuntimeEnvironment.getApplication(), "LH1521", false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SimpleActivity list = Robolectric.buildActivity(SimpleActivity.class, started).setup().get();
        // waitForShown returns the displayed texts once the given text appears; the checks below
        // read that same list.
        List<String> texts = waitForShown(list, "物质的变化");
        assertTrue(texts.toString(), texts.contains("资源列表"));
        assertTrue(texts.toString(), texts.contains("物质的变化"));
        assertTrue(texts.toString(), texts.contains("化学实验室"));

        // Type 5 is the book search.
        Intent searchIntent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class).putExtra("type", 5);
        SimpleActivity search = Robolectric.buildActivity(SimpleActivity.class, searchIntent).setup().get();
        // This type shows no common header.
        assertTrue(search.findViewById(com.valrevio.kdtk.R.id.common_head_id) == null);
        views(search, EditText.class).get(0).setText("化学");
        button(search, "搜索").performClick();
        texts = waitForShown(search, "九年级化学下册");
        assertTrue(texts.toString(), texts.contains("九年级化学上册"));
        assertFalse(texts.toString(), texts.contains("七年级数学上册"));
        // Cancel on this search type does not close the screen.
        button(search, "取消").performClick();
        assertFalse(search.isFinishing());
    }

    @Test
    public void dialogActivitySavesTheAddressForm() throws Exception {
        // Type 1 is the address form; pcode prefills the postal code field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("type", 1).putExtra("pcode", "100081");
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        List<EditText> inputs = views(dialog, EditText.class);
        // Fields in tree order are 0 name, 1 phone, 2 region, 3 street and 4 postal code.
        assertEquals("100081", inputs.get(4).getText().toString());
        inputs.get(0).setText("张三");
        button(dialog, "保存").performClick();
        tick(20);
        // A save with only the name filled in must leave the form open.
        assertFalse("saved without a phone", dialog.isFinishing());

        inputs.get(1).setText("13900001501");
        inputs.get(2).setText("北京市海淀区");
        inputs.get(3).setText("学院路1号");
        button(dialog, "保存").performClick();
        // Polls for up to 1000 ms in 10 ms steps until the save finishes the form.
        TestApp.waitUntil(1000, 10, () -> dialog.isFinishing());
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        JSONObject query = new JSONObject();
        query.put("userId", 1501);
        List<JSONObject> saved = user.server.find("useraddressservice", query);
        // Exactly one row for user 1501 also shows that the first, refused save wrote nothing.
        assertEquals(1, saved.size());
        assertEquals("学院路1号", saved.get(0).getString("street"));
        assertEquals("13900001501", saved.get(0).getString("mobile"));
    }

    /** SimpleActivity of the type on the chemistry kit (goods 1541) handed to it. */
    private static Intent goodsScreen(int type) {
        GoodsDTO goods = new GoodsDTO();
        goods.setId(1541L);
        goods.setName("化学实验盒");
        // Prices are in the smallest unit: 2500 shows as ¥25, and two of them total ¥50, stored as
        // 5000.
        goods.setPrice(2500L);
        return new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class)
                .putExtra("type", type).putExtra("data", goods);
    }

    @Test
    public void simpleActivityOrdersGoodsToTheUsersAddressAndShowsTheOrderUnpaid() throws Exception {
        // Type 3 is the ordering screen, and num sets the quantity, here 2.
        Intent intent = goodsScreen(3).putExtra("num", 2);
        SimpleActivity ordering = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        // The user's stored mobile appearing shows that the default address has loaded.
        List<String> texts = waitForShown(ordering, "13800001501");
        assertTrue(texts.toString(), texts.contains("合计：¥50"));
        button(ordering, "提交订单").performClick();
        Intent state = null;
        // Placing the order starts the order screen asynchronously, so the test ticks once per
        // step, up to 1000 steps, until that start is recorded.
        for (int i = 0; i < 1000 && state == null; i++) {
            tick(1);
            state = shadowOf(ordering).getNextStartedActivity();
        }
        assertTrue(ordering.isFinishing());
        SimpleActivity order = Robolectric.buildActivity(SimpleActivity.class, state).setup().get();
        texts = TestApp.shown(order);
        // The new order has state 0 on the server, which the order screen shows as awaiting
        // payment.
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

    @Test
    public void simpleActivityOrdersGoodsToTheAddressFilledInTheForm() throws Exception {
        Intent intent = goodsScreen(3);
        SimpleActivity ordering = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        waitForShown(ordering, "13800001501");
        // Tapping the address view opens the DialogActivity address form for a result.
        views(ordering, OrderAddressView.class).get(0).performClick();
        Intent toForm = shadowOf(ordering).getNextStartedActivityForResult().intent;
        DialogActivity form = Robolectric.buildActivity(DialogActivity.class, toForm).setup().get();
        List<EditText> inputs = views(form, EditText.class);
        inputs.get(0).setText("李四");
        inputs.get(1).setText("13900001561");
        inputs.get(2).setText("上海市");
        inputs.get(3).setText("淮海路61号");
        inputs.get(4).setText("200031");
        button(form, "保存").performClick();
        TestApp.waitUntil(1000, 10, () -> form.isFinishing());
        // Robolectric does not route results between separately built activities, so the form's
        // result code and intent are handed to the ordering screen here.
        shadowOf(ordering).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        List<String> texts = waitForShown(ordering, "13900001561");
        assertTrue(texts.toString(), texts.contains("13900001561"));

        button(ordering, "提交订单").performClick();
        JSONObject query = new JSONObject();
        query.put("userId", 1501);
        query.put("mobile", "13900001561");
        // Placing the order is asynchronous, so the server is polled until an order carrying the
        // form's mobile exists.
        TestApp.waitUntil(1000, 10, () -> !user.server.find("userorderservice", query).isEmpty());
        List<JSONObject> orders = user.server.find("userorderservice", query);
        assertEquals(1, orders.size());
        assertEquals("李四", orders.get(0).getString("realName"));
        assertEquals("200031", orders.get(0).getString("postCode"));
        assertTrue(orders.get(0).getString("address"), orders.get(0).getString("address").contains("淮海路61号"));
    }

    @Test
    public void simpleActivityShowsGoodsGiven() throws Exception {
        // Type 6 is the goods detail, showing the goods passed in the data extra.
        Intent intent = goodsScreen(6);
        SimpleActivity detail = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        List<String> texts = waitForShown(detail, "化学实验盒");
        assertTrue(texts.toString(), texts.contains("资料详情"));
        assertTrue(texts.toString(), texts.contains("价格：¥25"));
    }

    @Test
    public void simpleActivityListsAllTheUsersOrders() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class).putExtra("type", 8);
        SimpleActivity orders = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        List<String> texts = waitForShown(orders, "化学试剂套装");
        assertTrue(texts.toString(), texts.contains("全部订单"));
        assertTrue(texts.toString(), texts.contains("订单号：LH1551"));
        assertTrue(texts.toString(), texts.contains("实付：¥30"));
        assertFalse(texts.toString(), texts.contains("暂无订单信息"));
    }

    @Test
    public void simpleActivityShowsABooksDetail() throws Exception {
        // Type 10 is a book's detail, fetched by its bookId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleActivity.class)
                .putExtra("type", 10).putExtra("bookId", 1512L).putExtra("bookName", "九年级化学下册");
        SimpleActivity detail = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        List<String> texts = waitForShown(detail, "人民教育出版社");
        assertTrue(texts.toString(), texts.contains("九年级化学下册"));
        assertTrue(texts.toString(), texts.contains("人民教育出版社"));
    }

    @Test
    public void dialogActivitySearchesBooksAndItsCancelCloses() throws Exception {
        // Type 5: the book search with a keyword given, searched at once; a book opens its detail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("type", 5).putExtra("keyword", "数学");
        DialogActivity search = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        List<String> texts = waitForShown(search, "七年级数学上册");
        assertFalse(texts.toString(), texts.contains("九年级化学上册"));
        ListView list = views(search, ListView.class).get(0);
        // Clicking the first row must start the book detail for that book, id 1513.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(1513L, detail.getLongExtra("bookId", 0));

        // Type 3: the same search with a cancel button, which closes the dialog.
        intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("type", 3);
        DialogActivity noHead = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        button(noHead, "取消").performClick();
        assertTrue(noHead.isFinishing());
    }

    @Test
    public void dialogActivityShowsAnImageFetchedAndATapClosesIt() throws Exception {
        // A 40 by 30 solid blue PNG is served by a loopback server on a port the system picks
        // (port 0), so the image is fetched over real HTTP.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/photo-1571.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        files.start();
        try {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            DialogActivity.startImageListActivity(from, "http://127.0.0.1:" + files.getAddress().getPort() + "/photo-1571.png");
            DialogActivity images = Robolectric.buildActivity(DialogActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            TestApp.shown(images);
            PhotoView photo = views(images, PhotoView.class).get(0);
            TestApp.waitUntil(1000, 10, () -> photo.getDrawable() != null);
            // An intrinsic width of 40 shows that the drawable is the served picture.
            assertTrue(String.valueOf(photo.getDrawable()), photo.getDrawable() != null
                    && photo.getDrawable().getIntrinsicWidth() == 40);

            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point, 50 ms apart, form a single tap, which must close
            // the image screen.
            photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
            TestApp.waitUntil(100, 10, () -> images.isFinishing());
            assertTrue(images.isFinishing());
        } finally {
            // Stops the file server with no delay, even when an assertion failed.
            files.stop(0);
        }
    }
}
