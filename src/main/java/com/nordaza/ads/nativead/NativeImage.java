/*
 * Image of a native ad identified by its URL, whose size and drawable are read lazily from a
 * locally cached file named after the URL's hash code. Width and height start at -1. Either getter
 * fills both from that file whenever its own value is not positive. A decoded drawable is kept
 * once obtained. When the file is absent, the sizes stay as they were and the drawable getters
 * return null.
 */
package com.nordaza.ads.nativead;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nordaza.ads.commonlib.util.BitmapUtils;
import com.nordaza.ads.commonlib.util.FileUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.nativead.core.NativeAd;

import java.io.File;

public class NativeImage extends NativeAd.Image {
	
	private final String url;
	private int width = -1;
	private int height = -1;
	private Drawable drawable;

	public NativeImage(String url) {
		this.url = url;
		this.drawable = null;
	}
	
	public NativeImage(String url, int width, int height, Drawable drawable) {
		this.url = url;
		this.drawable = drawable;
		this.width = width;
		this.height = height;
	}

    public NativeImage(String url, Drawable drawable) {
        this.url = url;
        this.drawable = drawable;
    }

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public int getWidth() {
		if (width > 0) {
			return width;
		} else {
			// Example: a URL whose hashCode is -42 maps to "-42.png" in the image cache directory;
			// a missing file or an unreadable size leaves width unchanged.
			String imageFilePath = FileUtils.getImageCacheDir() + File.separator + url.hashCode() + ".png";
			if (FileUtils.exists(imageFilePath)){
				int[] lists = BitmapUtils.getImageSize(imageFilePath);
				// Both sizes come from the same read, so a following getHeight call usually
				// returns without touching the file.
				if (lists != null && lists.length >= 2) {
					width = lists[0];
					height = lists[1];
				}
			}
			return width;
		}
	}

	@Override
	public int getHeight() {
		if (height > 0) {
			return height;
		} else {
			String imageFilePath = FileUtils.getImageCacheDir() + File.separator + url.hashCode() + ".png";
			if (FileUtils.exists(imageFilePath)){
				int[] lists = BitmapUtils.getImageSize(imageFilePath);
				if (lists != null && lists.length >= 2) {
					width = lists[0];
					height = lists[1];
				}
			}
			return height;
		}
	}

    @Override
    public Drawable getDrawable(){
        if (drawable != null){
            return drawable;
        } else {
            if (!TextUtils.isEmpty(url)){
                // A null result is not cached, so the next call reads the file again.
                drawable = getDrawable(url);
            } else {
                Logger2.error("NativeImage getDrawable url is empty");
            }

            return drawable;
        }
    }

    public Drawable getDrawable(int width, int height){
        if (drawable != null){
            return drawable;
        }
        else {
            if (!TextUtils.isEmpty(url)){
                // The requested size is stored before decoding, so later getWidth and getHeight
                // return it, when positive, even if decoding yields no drawable.
                this.width = width;
                this.height = height;
                drawable = getDrawable(url, width, height);
            } else {
                Logger2.error("NativeImage getDrawable url is empty");
            }

            return drawable;
        }
    }

    private Drawable getDrawable(String imageUrl){
        // Passes -1 for both sizes to the shared loader.
        return getDrawable(imageUrl, -1 , -1);
    }

    private Drawable getDrawable(String imageUrl, int width, int height){
        String imageFilePath = FileUtils.getImageCacheDir() + File.separator + imageUrl.hashCode() + ".png";
        Drawable drawable;

        if (FileUtils.exists(imageFilePath)){
            drawable = bitmap2Drawable(BitmapUtils.decodeBitmap(imageFilePath,
                    width, height));
        } else {
            drawable = null;
            Logger2.debug("getDrawable image:" + imageFilePath
                    + " not existed, you maybe execute disableImageResourcePreload()");
        }

        return drawable;
    }

    @SuppressWarnings("deprecation")
    private Drawable bitmap2Drawable(Bitmap bitmap) {
        // Built without a Resources object, which is why the deprecation warning is suppressed.
        return new BitmapDrawable(bitmap);
    }
	
}
