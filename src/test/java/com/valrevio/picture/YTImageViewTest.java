package com.valrevio.picture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** An image address shows the loading picture, then the image once its file is in the cache. */
@RunWith(RobolectricTestRunner.class)
public class YTImageViewTest {

    @Test
    public void showsTheCachedImageOfAnAddressOnceDrawn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "http://127.0.0.1:9/cover-1561.png";
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File cached = new File(new File(activity.getCacheDir(), "images"), com.valrevio.kdtk.util.Md5Util.getMD5(url));
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        YTImageView view = new YTImageView(activity);
        view.setImageURL(url);
        assertFalse(view.getDrawable() instanceof ImageDrawable);
        view.layout(0, 0, 100, 100);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertTrue(String.valueOf(view.getDrawable()), view.getDrawable() instanceof ImageDrawable);
        assertTrue(((ImageDrawable) view.getDrawable()).isDisplayed());
    }
}
