/*
 * Bridge module that gives JavaScript one accent color, under the key secondary, taken from an
 * image. Results are cached in app preferences under a key built from a hash of the image path, so
 * a repeated path is answered at once from the cached JSON. On a cache miss, Glide loads the image
 * as a bitmap, Palette picks the light vibrant swatch asynchronously, and the color is cached and
 * returned as an r, g, b, a map. A failed load returns a fixed fallback color without caching it.
 */
package cn.valnevel.saas.util;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.valnevel.saas.MainApplication;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class ImageColorManager extends ReactContextBaseJavaModule {

    private final static String PREF_SWATCH_COLOR_KEY = "PREF_SWATCH_COLOR_";

    public ImageColorManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return ImageColorManager.class.getSimpleName();
    }

    @ReactMethod
    public void getImageColorsWithPath(final String imagePath, final Callback callback) {
        final SharedPreferences prefs = MainApplication.getInstance().getAppPreferences();

        String colors = prefs.getString(getKey(imagePath), "");
        // A cached entry is reused only when it contains secondary; anything else is recomputed.
        if (!TextUtils.isEmpty(colors) && colors.contains("secondary")) {
            callback.invoke(Arguments.makeNativeMap(JSON.parseObject(colors)));
            return;
        }

        // The Glide request is posted to the main handler because Glide's into must run on the
        // main thread.
        MainApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                com.bumptech.glide.Glide
                        .with(getReactApplicationContext())
                        .load(imagePath)
                        .asBitmap()
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                convertToColor(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                WritableMap colors = Arguments.createMap();
                                // Failed loads send the fallback color without caching it, so the
                                // next call tries the load again.
                                colors.putMap("secondary", colorToRGBA(null));
                                callback.invoke(colors);
                            }

                            private void convertToColor(Bitmap resource) {
                                new android.support.v7.graphics.Palette.Builder(resource).generate(new android.support.v7.graphics.Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(android.support.v7.graphics.Palette palette) {
                                        // The light vibrant swatch may be null when the image has
                                        // no such color; colorToRGBA then uses the fallback.
                                        android.support.v7.graphics.Palette.Swatch swatchSecondary = palette.getLightVibrantSwatch();
                                        WritableMap colors = Arguments.createMap();
                                        colors.putMap("secondary", colorToRGBA(swatchSecondary));

                                        // The cache holds JSON of the same map sent to JavaScript,
                                        // which is why the cache check looks for secondary.
                                        prefs.edit().putString(getKey(imagePath), JSON.toJSONString(colors.toHashMap())).apply();
                                        callback.invoke(colors);
                                    }
                                });
                            }
                        });
            }
        });
    }

    private String getKey(String imagePath) {
        // The key is the prefix followed by HashUtil's hash of the path, so each path gets its own
        // entry.
        return AppEnv.format("%s%s", PREF_SWATCH_COLOR_KEY, HashUtil.hash(imagePath));
    }

    private WritableMap colorToRGBA(android.support.v7.graphics.Palette.Swatch swatch) {
        int color;
        if (null != swatch) {
            color = swatch.getRgb();
        } else {
            // Fallback color, e.g. red 143, green 209, blue 229.
            color = Color.parseColor("#8fd1e5");
        }
        WritableMap rgba = Arguments.createMap();
        rgba.putInt("r", Color.red(color));
        rgba.putInt("g", Color.green(color));
        rgba.putInt("b", Color.blue(color));
        // Alpha is always 1, while r, g and b each range from 0 to 255.
        rgba.putInt("a", 1);
        return rgba;
    }
}
