/*
 * Wraps one splash ad unit. The public constructor validates a three-part unit ID, initialises
 * AdManager with its first two parts, and wires a SplashAdLoader to a SplashAdView built on the
 * application context, with the view reporting back to the loader. Callers set a listener, load,
 * then call showAd with a container. cacheNextAd separately loads a second, view-less instance in
 * recache mode under the same ID.
 */
package com.nordaza.ads.splash.core;

import android.view.ViewGroup;

import com.nordaza.ads.commonlib.AdManager;
import com.nordaza.ads.commonlib.ad.AdType;
import com.nordaza.ads.commonlib.ad.AdUnit;
import com.nordaza.ads.commonlib.util.AdConstants;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.splash.listener.SplashAdListener;
import com.nordaza.ads.splash.view.SplashAdView;

public class SplashAd implements AdUnit {

    private SplashAdView adView = null;
    private SplashAdLoader loader = null;
    private String adUnitID = null;

    public SplashAd(String adUnitID) {
        String[] ids = adUnitID.split("-");
        if (ids.length != 3) {
            Logger2.error("Splash init adUnitID maybe not right.");
        } else {
            String cp = ids[0];
            String appid = ids[1];
            AdManager.getInstance().init(cp, appid);
            try {
                Integer.parseInt(ids[2]);
            } catch (NumberFormatException e) {
                Logger2.error("SplashManager init adUnitID maybe not right. NumberFormatException");
            }
            setAdUnitID(adUnitID) ;
            // Loader and view hold each other: the view is built with the loader as its listener,
            // then handed back to the loader.
            loader = new SplashAdLoader(this);
            adView = new SplashAdView(AdUtils.appContext, loader);
            loader.setAdView(adView);
        }
    }

    /**
     * 用于缓存下一条广告
     */
    private SplashAd(boolean isRecache) {
        // Skips ID parsing and AdManager init; in recache mode no view is created, so the loader
        // only fetches.
        loader = new SplashAdLoader(this);
        loader.setRecache(isRecache);
        if (!isRecache) {
            adView = new SplashAdView(AdUtils.appContext, loader);
            loader.setAdView(adView);
        }
    }

    /**
     * 设置广告监听器，监听广告请求与展示、点击事件
     */
    public void setAdListener(SplashAdListener listener) {
        if (loader != null) {
            loader.setListener(listener);
        }
    }

    /**
     * 将开屏广告绑定到所要展出的某个界面
     *
     * @param parent 不能为空
     */
    public void bindToParent(ViewGroup parent) {
        if (parent == null) {
            Logger2.error("parent view of splashAd can't be null");
        } else {
            loader.setParentView(parent);
        }
    }

    /**
     * 在指定界面展示广告
     */
    public void showAd(ViewGroup viewGroup) {
        if (loader != null) {
            // A null container is only logged, and showAd is still forwarded to the loader.
            bindToParent(viewGroup);
            loader.showAd();
        }
    }

    public void cacheNextAd() {
        Logger2.debug("cacheNextAd ");
        // The recache instance is not kept and gets no listener; it exists only to start a load
        // under this unit's ID.
        AdUnit adUnit = new SplashAd(true);
        adUnit.setAdUnitID(this.adUnitID);
        adUnit.loadAd();
    }

    @Override
    public AdType getAdType() {
        return AdType.SPLASH;
    }

    @Override
    public void loadAd() {
        if (loader != null) {
            loader.loadAd();
        }
    }

    public boolean isReady() {
        // No loader without a three-part ID, and then no ad is ever ready.
        return loader != null && loader.isReady();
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
        // Size comes from shared constants, not from the view.
        return AdConstants.adWidth;
    }

    @Override
    public int getAdHeight() {
        return AdConstants.adHeight;
    }


}
