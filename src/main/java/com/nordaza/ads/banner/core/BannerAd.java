/*
 * Banner ad unit that hands all loading work to a BannerLoader created in the constructor. The
 * unit itself only keeps the ad unit ID and a width and height fixed at construction. Loading,
 * readiness and destroy go through that loader. A listener set here is forwarded to the loader,
 * which is what reports banner events.
 */
package com.nordaza.ads.banner.core;

import com.nordaza.ads.banner.listener.BannerAdListener;
import com.nordaza.ads.commonlib.ad.AdType;
import com.nordaza.ads.commonlib.ad.AdUnit;

public class BannerAd implements AdUnit {

    private BannerLoader controller = null;
    private BannerAdListener adListener = null;
    private String adUnitID = null;
    private final int width; // banner宽
    private final int height; // banner高

    public BannerAd(String adUnitID, int width, int height) {
        this.adUnitID = adUnitID;
        this.width = width;
        this.height = height;
        // The loader receives this unit, so it can read the ID and size back. Because it is built
        // here, the other methods can call it without a null check.
        controller = new BannerLoader(this);
    }

    public void setAdListener(BannerAdListener adListener) {
        this.adListener = adListener;
        if (controller != null) {
            controller.setAdListener(this.adListener);
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }

    @Override
    public void loadAd() {
        // When the loader already reports ready, no new load is started, so repeated calls keep
        // the current ad.
        if (!controller.isReady()) {
            controller.loadAd();
        }
    }

    public boolean isReady() {
        return controller.isReady();
    }


    public void destroy() {
        if (!isReady()) {
        }
        controller.destroy();
    }

    public BannerLoader getController() {
        return controller;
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
        return width;
    }

    @Override
    public int getAdHeight() {
        return height;
    }
}
