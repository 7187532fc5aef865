/*
 * Splash-screen activity. After the base splash setup it starts Crashlytics through Fabric and the
 * iFlytek speech utility, then loads a splash bitmap with Glide. The bitmap comes from a stored
 * URL when one exists, or from a bundled drawable otherwise. The image view is sized only when the
 * bitmap arrives, and any exception while setting up the load is printed and swallowed, which
 * leaves the splash without the image.
 */
package cn.valnevel.saas;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.valnevel.saas.util.AppEnv;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.crashlytics.android.Crashlytics;
import com.iflytek.cloud.SpeechUtility;
import com.reactnativenavigation.controllers.SplashActivity;
import com.valrevio.zzm.R;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends SplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        SpeechUtility.createUtility(MainActivity.this, "appid=YOUR_IFLYTEK_APP_ID");
        //启动图展示
        try {
            // The remote image comes from AppEnv.getStringValue with the key startPageImgPath; a
            // null or empty value falls back to the bundled drawable.
            String startPageImgUrl = AppEnv.getStringValue(this, "startPageImgPath");
            if (!TextUtils.isEmpty(startPageImgUrl)) {
                Glide.with(this)
                        .load(startPageImgUrl).asBitmap()
                        .into(createSplashImageTarget());
            } else {
                Glide.with(this)
                        .load(R.drawable.start_page_img_path).asBitmap()
                        .into(createSplashImageTarget());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This must run after super.onCreate, because it looks up iv_image in the splash layout. The
     * cast also requires that view's parent to be a FrameLayout.
     */
    private SimpleTarget<Bitmap> createSplashImageTarget() {
        final ImageView imageView = (ImageView) findViewById(R.id.iv_image);
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        return new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // Glide delivers the bitmap asynchronously, so the view is touched only while the
                // activity is not finishing.
                if (!MainActivity.this.isFinishing()) {
                    imageView.setImageBitmap(bitmap);
                    // A bitmap exactly 750 pixels wide is stretched to fill the parent. Any other
                    // width, for example 1080, wraps its content. Both branches use FIT_CENTER.
                    if (bitmap.getWidth() == 750) {
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    imageView.setLayoutParams(layoutParams);
                }
            }
        };
    }

    @Override
    public int getSplashLayout() {
        return R.layout.activity_splash;
    }
}
