/*
 * Public entry point for an interstitial ad. The constructor splits the unit id into three
 * dash-separated parts, initialises the shared AdManager with the first two, and wires an
 * AdController to an InterstitialAdView. Every other call goes to that controller, and does
 * nothing or returns false when construction failed. Callers set a listener, call loadAd, then use
 * showAd or getAdView once isReady returns true.
 */
package com.nordaza.ads.interstitial.core;

import android.view.View;

import com.nordaza.ads.commonlib.ad.AdType;
import com.nordaza.ads.commonlib.base.AdUnit;
import com.nordaza.ads.commonlib.AdManager;
import com.nordaza.ads.commonlib.util.AdConstants;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.interstitial.listener.InterstitialListener;
import com.nordaza.ads.interstitial.view.InterstitialAdView;

/**
 * SDK插屏广告对外的类
 */
public class InterstitialAd implements AdUnit {
	
	/**
	 * 内部控制类
	 */
	private AdController controller = null;
	
	/**
	 * 广告的界面
	 */
	private InterstitialAdView adView = null;
	
	/**
	 * 广告id
	 */
	private String adUnitId = null;	

	/**
	 * 插屏广告对象
	 */
	public InterstitialAd(String adUnitId) {
		 // Example: "k-s-7" splits into ["k","s","7"]; a missing or extra dash changes the part
		 // count.
		 String[] adUnitParse = adUnitId.split("-");
		 // With any other part count the controller stays null, and the ad never loads or gets
		 // ready.
		 if (adUnitParse.length != 3) {
			 Logger2.error("InterstitialAd init fail, adUnitId maybe not right");
		 } else {
			 String appKey = adUnitParse[0];
			 String appSecret = adUnitParse[1];
			 
			 // 初始化Manager
			 AdManager.getInstance().init(appKey,appSecret);
			 
			 try {
                     // The parsed number is discarded; a non-numeric third part is only logged and
                     // construction still continues.
                     Integer.parseInt(adUnitParse[2]);
			 } catch (NumberFormatException e) {
				 Logger2.error("InterstitialAd init adUnitId maybe not right, NumberFormatException");
			 }
			 
			 // 设置adUnitId
			 setAdUnitId(adUnitId);
			 
			 // Controller and view refer to each other: the view gets the controller as its inner
			 // listener, and the controller is then handed the view.
			 controller = new AdController(this);
			 adView = new InterstitialAdView(AdUtils.appContext, controller);
			 controller.setAdView(adView);
		 }
	}
	
	/**
	 * 设置监听器
	 * 
	 * @param listener  监听器
	 */
	public void setListener(InterstitialListener listener) {
		if(null != controller){
			controller.setListener(listener);
		}
	}
	
	@Override
	public AdType getAdType() {
		return AdType.INTERSTITIAL;
	}
	
	/**
	 * 加载插屏广告
	 */
	@Override
	public void loadAd() {
		if (null != controller) {
			controller.loadAd();
		}
	}
	
	/**
	 *判断广告是否ready，如果返回true，才可以调用showAd接口
	 */
	public boolean isReady() {
		return null != controller && controller.isReady();
	}
	
	/**
	 * 显示广告
	 */
	public void showAd() {
		// When not ready the call returns silently, with no listener callback.
		if (isReady()) {
			controller.showAd();
		}
	}
	
	@Override
	public String getAdUnitID() {
		return adUnitId;
	}
	
	@Override
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	@Override
	public int getPlatformCode() {
		return AdConstants.PLATFORM_CODE;
	}

	@Override
	public int getPlatformType() {
		return AdConstants.PLATFORM_TYPE;
	}


    /**
     * 获取广告view，广告未ready时返回null
     */
    public View getAdView(){
        if (!isReady()){
            return null;
        } else {
            // Handing out the view moves the controller into its show state, so callers that embed
            // the view themselves do not need showAd.
            controller.setState(controller.showState);
            return adView;
        }
    }


}
