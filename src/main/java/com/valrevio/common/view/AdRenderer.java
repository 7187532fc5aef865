package com.valrevio.common.view;

/**
 * A screen that shows an ad: loadAd() asks for it, renderAd() puts it on the screen once it is
 * there.
 */
public interface AdRenderer {

    void loadAd();

    void renderAd();
}
