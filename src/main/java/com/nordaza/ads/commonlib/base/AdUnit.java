package com.nordaza.ads.commonlib.base;

import com.nordaza.ads.commonlib.ad.AdType;

/**
 * The older form of an ad unit, which the interstitial ad still implements: it reports its
 * platform instead of its size.
 */
public interface AdUnit {

    AdType getAdType();

    void loadAd();

    String getAdUnitID();

    void setAdUnitId(String adUnitId);

    int getPlatformCode();

    int getPlatformType();
}
