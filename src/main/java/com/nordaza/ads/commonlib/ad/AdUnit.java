/*
 * Common calls of an ad unit: its kind, ID, requested size and loading.
 */
package com.nordaza.ads.commonlib.ad;

/**
 * 一个广告位。
 */
public interface AdUnit {

    AdType getAdType();

    void loadAd();

    String getAdUnitID();

    void setAdUnitID(String adUnitID);

    int getAdWidth();

    int getAdHeight();
}
