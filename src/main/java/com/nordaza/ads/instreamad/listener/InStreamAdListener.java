/*
 * Callbacks an in-stream ad sends its host: material loaded or failed, playback finished or
 * failed, and clicks.
 */
package com.nordaza.ads.instreamad.listener;

public interface InStreamAdListener {
	
	/**
	* 广告素材准备好的监听
	*/
	public void onLoadedSuccess();
	
	/**
	* 广告加载错误回调监听
	*/
	public void onLoadFailed(int arg0);
	
	/**
	* 广告播放完的监听
	*/
	public void onAdFinished();
	
	/**
	* 广告播放错误回调监听
	*/
	public void onAdError(int arg0);
	
	
	public void onAdClick();
}
