/*
 * Loads a batch of NativeAd objects for one unit id and keeps the successful ones in a list that
 * callers read in rotation. loadAds starts adCount loads, and each success or failure decrements a
 * shared pending counter. When that counter reaches zero, the LoadAdsListener gets the number of
 * loads that failed. A new loadAds call replaces the counter, so late callbacks from an earlier
 * batch are dropped. loadAds and nextCacheAd lock on the class object, which is shared by every
 * instance.
 */
package com.nordaza.ads.nativead;

import android.text.TextUtils;

import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.nativead.core.NativeAd;
import com.nordaza.ads.nativead.listener.NativeAdListener;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 加载广告列表
 */
public class NativeAdsManager {

	/**
	 * 最多加载广告数量
	 */
	private static final int MAX_LOAD_AD_COUNT = 20;
	
	private final String adUnitId;
	private final int adCount;
	
	/**
	 * 等待加载的广告数量
	 */
	private volatile AtomicInteger pendingCount;
	
	/**
	 * 加载广告的listener
	 */
	public static interface LoadAdsListener {
		
		/**
		 * 数据加载完毕
         *
		 * @param adUnitId  广告id
		 * @param requestCount  未加载成功的广告数量
		 */
		void onLoadedAds(String adUnitId, int requestCount);
	}

	public NativeAdsManager(String adUnitId, int adCount) {
		
		// A non-positive count is only logged here and still stored; loadAds then refuses to
		// start.
		if (adCount <= 0){
			Logger2.error("NativeAdsManager ad count <= 0, can't deal");
		}
		
		if (adCount > MAX_LOAD_AD_COUNT){
			Logger2.error("NativeAdsManager request ad count > 20, change to MAX_LOAD_AD_COUNT");
			// Example: a request for 25 ads is cut to 20.
			adCount = MAX_LOAD_AD_COUNT;
		}

		this.adCount = adCount;
		this.adUnitId = adUnitId;
	}
	
	/**
	 * 加载完成后，保存对应对象
	 */
	private LinkedList<NativeAd> cachedAds = new LinkedList<>();
	
	/**
	 * 是否预加载图片
	 */
	private boolean preloadImages = true;

	/**
	 * 禁止图片预加载
	 */
	public void disableImageResourcePreload() {
		preloadImages = false;
	}

	/**
	 * 是否加载图片
	 * 
	 * @return  true:加载图片    false:不加载图片
	 */
	public boolean isImagePreloadEnabled() {
		return preloadImages;
	}
	
	private LoadAdsListener loadAdsListener;

    /**
     * 加载广告（包括广告图片）
     */
	public void loadAds(LoadAdsListener l) {
		
		synchronized (NativeAdsManager.class) {
			
			if (adCount <= 0){
				Logger2.error("NativeAdsManager ad count <= 0, can't deal");
				return;
			}
			
			// The cache is cleared before the listener check, so a call with a null listener still
			// empties the previous batch.
			if (null != cachedAds) {
				cachedAds.clear();
			}

			if (null == l) {
				Logger2.error("LoadAdsListener is null");
				return;
			}

			loadAdsListener = l;
			final AtomicInteger count = new AtomicInteger(adCount);
			pendingCount = count;
			NativeAdListener listener = new NativeAdListener() {

				@Override
				public void onReceiveAd(NativeAd ad) {
					// This is an identity check against the current counter. Each loadAds call
					// creates a new AtomicInteger, so an ad finishing from an older batch no
					// longer matches and is ignored.
					if (count == pendingCount) {
						adListener.onReceiveAd(ad);
					}
				}

				@Override
				public void onFailed(NativeAd ad, int errCode) {
					if (count == pendingCount) {
						adListener.onFailed(ad, errCode);
					}
				}
			};
			
			for (int i = adCount; i > 0; --i) {
                NativeAd ad = new NativeAd(adUnitId);
				if (!isImagePreloadEnabled()) {
					ad.disableImageResourcePreload();
				}
				ad.setNativeAdListener(listener);
				ad.loadAd();
			}
		}		
	}
	
	/**
	 * 获取下一个广告
	 * 
	 * @return  广告下一个可用对象，返回空表示没有可用广告（注意：获取广告前请判断是否有loadAds(l) 操作
	 */
	public NativeAd nextCacheAd() {

		synchronized (NativeAdsManager.class) {
			NativeAd cacheAd = null;

			if (null == loadAdsListener || TextUtils.isEmpty(adUnitId)) {
				Logger2.error("you maybe not use NativeAdsManager loadAd(...) function before");
			} else if (!cachedAds.isEmpty()) {
				// Rotates rather than removes: with [A, B, C] this returns A and leaves [B, C, A],
				// so repeated calls cycle through the same ads.
				cacheAd = cachedAds.pop();
				cachedAds.offer(cacheAd);
			}

			return cacheAd;
		}
	}
	
	private NativeAdListener adListener = new NativeAdListener() {
		
		@Override
		public void onReceiveAd(NativeAd ad) {
			cachedAds.offer(ad);
			notifyAdReceived();
		}
		
		@Override
		public void onFailed(NativeAd ad, int errCode) {
			notifyAdReceived();
		}
	};
	
	private void notifyAdReceived() {
		Logger2.debug("notifyReceiveAd");
		// Example: adCount 5 with 3 ads received and 2 failed brings the counter to 0 on the fifth
		// callback and reports 5 - 3 = 2.
		if (pendingCount.decrementAndGet() <= 0) {
			if (null != loadAdsListener) {
				Logger2.debug("notifyReceiveAd loadAdsListener onLoadedAds");
                int requestCount = adCount - cachedAds.size();
				loadAdsListener.onLoadedAds(adUnitId, requestCount);
			}
		}
	}

    /**
     * 释放资源
     */
	public void release() {
		cachedAds.clear();
		loadAdsListener = null;
	}
}
