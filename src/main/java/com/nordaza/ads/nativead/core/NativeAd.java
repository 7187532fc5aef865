/*
 * Wraps one native ad unit. The constructor checks a three-part, dash-separated unit ID,
 * initialises the shared AdManager with the first two parts, and creates a NativeAdLoader that
 * does the loading. Callers set a listener, call loadAd, then read the title, description, button
 * text and images from the loader. Those getters turn any failure into null. Finally, registerView
 * takes a NativeAdView, whose size then backs getAdWidth and getAdHeight. The loader stays null
 * when the ID is not three parts, and loadAd and isReady check for that.
 */
package com.nordaza.ads.nativead.core;

import android.graphics.drawable.Drawable;

import com.nordaza.ads.commonlib.AdManager;
import com.nordaza.ads.commonlib.ad.AdType;
import com.nordaza.ads.commonlib.ad.AdUnit;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.nativead.NativeAdException;
import com.nordaza.ads.nativead.NativeAdView;
import com.nordaza.ads.nativead.listener.NativeAdListener;

import java.util.List;

public class NativeAd implements AdUnit {

    private String adUnitID;
    private NativeAdLoader loader;
    private NativeAdView adView;
    // 是否预加载图片资源，默认预加载
    private boolean preloadImageResource = true;

    public NativeAd(String adUnitID) {
        // Example: "a-b-12" splits into three parts, so init("a", "b") runs; "a-b" gives two
        // parts, so only an error is logged and no loader is created.
        String[] ids = adUnitID.split("-");
        if (ids.length != 3) {
            Logger2.error("NativeAd init adUnitID maybe not right.");
        } else {
            String cp = ids[0];
            String appid = ids[1];
            AdManager.getInstance().init(cp, appid);
            // A non-numeric third part is only logged; the ID is still stored and the loader still
            // built.
            try {
                Integer.parseInt(ids[2]);
            } catch (NumberFormatException e) {
                Logger2.error("NativeAd init adUnitID maybe not right. NumberFormatException");
            }
            setAdUnitID(adUnitID);
            loader = new NativeAdLoader(this);
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.NATIVEAD;
    }

    public void setNativeAdListener(NativeAdListener listener) {
        loader.setListener(listener);
    }

    /**
     * 不进行图片的预加载下载
     */
    public void disableImageResourcePreload() {
        preloadImageResource = false;
    }

    @Override
    public void loadAd() {
        // Does nothing when the constructor rejected the ID; once the loader reports loaded, a
        // further call only logs instead of reloading.
        if (loader == null) return;
        if (!loader.isLoaded()){
            loader.load();
        } else {
            Logger2.debug("NativeAd have been completely loaded.");
        }
    }

    public boolean isReady() {
        return loader != null && loader.isLoaded();
    }

    @Override
    public String getAdUnitID() {
        return adUnitID;
    }

    @Override
    public void setAdUnitID(String adUnitID) {
        this.adUnitID = adUnitID;
    }

    @Override
    public int getAdWidth() {
        // Reports -1 until registerView has supplied a view.
        return adView != null ? adView.getWidth() : -1;
    }

    @Override
    public int getAdHeight() {
        return adView != null ? adView.getHeight() : -1;
    }

    public String getTitle() {
        // Every content getter follows this pattern: a NativeAdException from the loader is logged
        // and any other Throwable is swallowed, so callers get null rather than an exception.
        try {
            return loader.getTitle();
        } catch (NativeAdException e) {
            Logger2.debug(e.getMessage());
        } catch (Throwable e) {
        }

        return null;
    }

    public List<Image> getImages() {
        try {
            return loader.getImages();
        } catch (NativeAdException e) {
            // Unlike the other getters, a failure here is logged at error level.
            Logger2.error(e.getMessage());
        } catch (Throwable e) {
        }

        return null;
    }

    public Image getLogoImage() {
        try {
            return loader.getLogoImage();
        } catch (NativeAdException e) {
            Logger2.debug(e.getMessage());
        } catch (Throwable e) {
        }

        return null;
    }

    public String getDescription() {
        try {
            return loader.getDescription();
        } catch (NativeAdException e) {
            Logger2.debug(e.getMessage());
        } catch (Throwable e) {
        }

        return null;
    }

    public Image getIconImage() {
        try {
            return loader.getIconImage();
        } catch (NativeAdException e) {
            Logger2.debug(e.getMessage());
        } catch (Throwable e) {
        }

        return null;
    }


    /**
     * 返回信息流广告的 button 显示文案
     * @return String 文案
     */
    public String getButtonContent() {
        try {
            return loader.getButtonContent();
        } catch (NativeAdException e) {
            Logger2.debug(e.getMessage());
        } catch (Throwable e) {
        }

        return null;
    }

    public void registerView(NativeAdView nativeAdView) {
        if (nativeAdView == null ) {
            Logger2.error("register nativeAdView maybe is null ");
        } else {
            // The view is kept for the size getters and also passed to the loader; a null view is
            // only logged and leaves any earlier view in place.
            adView = nativeAdView;
            loader.registerView(adView);
        }
    }

    public boolean isPreloadImageResource() {
        return preloadImageResource;
    }

    /**
     * Read-only description of one ad image: its URL, a Drawable, and its width and height, all
     * supplied by concrete subclasses.
     */
    public static abstract class Image {

        public abstract String getUrl();

        public abstract Drawable getDrawable();

        public abstract int getWidth();

        public abstract int getHeight();

    }


}
