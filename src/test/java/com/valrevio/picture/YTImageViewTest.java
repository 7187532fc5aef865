/*
 * Checks both ways a YTImageView gets its picture: from a file already in the cache folder
 * "images", named by the MD5 of the address, and by fetching the address over HTTP when no such
 * file exists. Each test writes or serves a small PNG, sets the address, lays the view out and
 * draws it, then expects an ImageDrawable that reports itself displayed. Drawing is the step that
 * loads: right after setImageURL the view does not yet hold an ImageDrawable.
 */
package com.valrevio.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;
import com.valrevio.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** An image address shows the loading picture, then the image once its file is in the cache, fetched there when not. */
@RunWith(RobolectricTestRunner.class)
public class YTImageViewTest {

    @Test
    public void showsTheCachedImageOfAnAddressOnceDrawn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No server is started for this address, so the picture can only come from the cache file
        // written below.
        String url = "http://127.0.0.1:9/cover-1561.png";
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The cache file is named by the MD5 of the full address, so the same url string must be
        // passed to the view.
        File cached = new File(new File(activity.getCacheDir(), "images"), com.valrevio.kdtk.util.Md5Util.getMD5(url));
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        YTImageView view = new YTImageView(activity);
        view.setImageURL(url);
        // Before any draw, the view must not yet hold the cached image.
        assertFalse(view.getDrawable() instanceof ImageDrawable);
        view.layout(0, 0, 100, 100);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertTrue(String.valueOf(view.getDrawable()), view.getDrawable() instanceof ImageDrawable);
        assertTrue(((ImageDrawable) view.getDrawable()).isDisplayed());
    }

    @Test
    public void fetchesAnAddressNotYetCachedAndShowsIt() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port on the loopback address; the url below reads the
        // chosen port back.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/cover-1562.png", exchange -> {
            // The length is declared up front, so the view receives a body of exactly png.size()
            // bytes.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        files.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/cover-1562.png";
            YTImageView view = new YTImageView(activity);
            activity.setContentView(view);
            view.setImageURL(url);
            view.layout(0, 0, 100, 100);
            Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            // The fetch finishes some time after setImageURL, so the view is drawn again on each
            // check until its drawable becomes an ImageDrawable or waitUntil gives up.
            TestApp.waitUntil(1000, 10, () -> {
                view.draw(canvas);
                return view.getDrawable() instanceof ImageDrawable;
            });
            assertTrue(String.valueOf(view.getDrawable()), view.getDrawable() instanceof ImageDrawable);
            assertTrue(((ImageDrawable) view.getDrawable()).isDisplayed());
            File cached = new File(new File(activity.getCacheDir(), "images"), com.valrevio.kdtk.util.Md5Util.getMD5(url));
            // The fetched bytes are also written to the cache under the MD5 name, exactly as many
            // as were served.
            assertEquals(png.size(), cached.length());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port held.
            files.stop(0);
        }
    }
}
