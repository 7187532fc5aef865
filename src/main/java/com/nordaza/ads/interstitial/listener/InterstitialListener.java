package com.nordaza.ads.interstitial.listener;

/**
 * 插屏广告监听接口类
 */
public interface InterstitialListener {

	/**
	 * 插屏广告数据加载成功
	 */
	public void onAdLoaded();
	
	/**
	 * 插屏广告展开成功
	 */
	public void onAdShowSuccess();
	
	/**
	 * 插屏广告展开失败
	 */
	public void onAdShowFailed(int errCode);
	
	/**
	 * 插屏广告被关闭
	 */
	public void onAdClose();
	
	/**
	 * 插屏广告被点击
	 */
	public void onAdClick();
}
