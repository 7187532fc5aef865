/*
 * Video ad unit whose ad unit ID is split on '-'. The first two parts, the media ID and the ad
 * space ID, are registered with AdManager. An InStreamController is created only when the ID has
 * exactly three parts. loadAd checks for Wi‑Fi unless InStreamAdService.allowNonWifiLoad is set,
 * then asks the controller to load. showAd attaches a lazily built ShowAdView to the caller's
 * container and then calls controller.show. Without a controller, show, load and the lifecycle
 * calls do nothing. release detaches and drops the view, so the next show builds a new one.
 */
package com.nordaza.ads.instreamad.core;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordaza.ads.commonlib.AdManager;
import com.nordaza.ads.commonlib.ad.AdType;
import com.nordaza.ads.commonlib.ad.AdUnit;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.commonlib.util.NetworkUtils;
import com.nordaza.ads.instreamad.InStreamAdService;
import com.nordaza.ads.instreamad.listener.InStreamAdListener;
import com.nordaza.ads.instreamad.view.ShowAdView;

public class InStreamAd implements AdUnit{

	protected InStreamController controller = null;
	private InStreamAdListener adListener = null;

	protected String adUnitID = "";
	private ShowAdView adView = null;

	protected ViewGroup container = null;

	private Activity activity;

	public InStreamAd(Activity activity, String adUnitID) {
		this.activity = activity;
		this.adUnitID = adUnitID;

		// The ID must not be null, since split is called on it. For example, "a-b-7" gives media
		// "a" and ad space "b", while "a-b" has two parts and only logs, leaving controller null.
		String[] array = this.adUnitID.split("-");
		if (array.length != 3) {
			// adUnitID 应由 '-' 分隔为三段
			Logger2.error("Banner init adUnitID maybe not right.");
		} else {
			String mediaID = array[0];
			String adspaceID = array[1];
			AdManager.getInstance().setAdspaceInfo(mediaID, adspaceID);

			try {
				// The number is only validated. A non-numeric third part logs an error, but the
				// controller is still created.
				Integer.parseInt(array[2]);
			} catch (NumberFormatException e) {
				Logger2.error("Banner init adUnitID maybe not right. NumberFormatException");
			}

			controller = new InStreamController(activity, this);
			controller.setActivity(this.activity);
		}
	}

	public void setAdListener(InStreamAdListener adListener) {
		this.adListener = adListener;
		if (controller != null) {
			controller.setAdListener(adListener);
		}
	}

	/**
	 * @param activity
	 * @param contentView 要显示视频的视图;
	 * @return
	 */
	private RelativeLayout createVideoView(Activity activity, ViewGroup contentView) {
		Logger2.debug("createVideoView");
		// The controller is given the view so playback can render into it.
		adView = new ShowAdView(activity);
		controller.setAdView(adView);
		controller.setActivity(activity);
		return adView;
	}

    /**
     * 将视频展示添加到指定的视图容器中
     *
     * @param activity
     * @param container
     */
    public void showAd(Activity activity, final ViewGroup container) {
        if (activity == null) {
            Logger2.error("context is null");
            return;
        }

        if (Build.VERSION.SDK_INT < 14) {
            Logger2.error("暂时不支持android 4.0以下机型");
            return;
        }

        if (controller == null) {
            Logger2.error("当前贴片广告已经被使用，不能重复使用");
            return;
        }

		// A non-null showingView means this ad is already on screen, so a second show is ignored.
		if (controller != null && controller.showingView != null) {
			Logger2.debug("当前贴片广告处于展示中，不能重复添加");
			return;
		}

		// The view must be in the container before show starts playback.
		attachView(activity, container);
        controller.show();
    }


    /**
     * 从容器中删除广告视图
     */
    private void removeAdView() {
        if (container != null) {
            container.removeView(adView);
        }
    }

    /**
     * 将当前视频播放视图添加到容器中
     *
     * @param activity
     * @param container
     */
    private void attachView(Activity activity, ViewGroup container) {
        this.container = container;
        // The ad view fills the container in both directions.
        container.addView(getOrCreateView(activity, container), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    private RelativeLayout getOrCreateView(Activity activity, ViewGroup container) {


        // The view is reused across shows until release sets it back to null.
        if (adView == null) {
            createVideoView(activity, container);
        }

        if (controller != null) {
            controller.setActivity(activity);
        }
        return adView;
    }

	/**
	 * 相当于在onPause中调用
	 */
	public void onPause() {
		if (controller != null) {
			// The host's pause is forwarded to the controller as an event code; this does nothing
			// without a controller.
			controller.handleEvent(23);
		}
	}

    /**
     * 相当于在onResume中调用
     */
    public void onResume() {
        if (controller != null) {
            controller.handleEvent(24);
        }
    }

    /**
     * 相当于在Destroy中调用
     */
    public void onDestroy() {
        release();
    }

	@Override
	public AdType getAdType() {
		return AdType.INSTREAMAD;
	}

	@Override
	public void loadAd() {
		// 开关为true时允许在没有Wifi情况下加载视频
		if (!InStreamAdService.allowNonWifiLoad) {
			boolean isConnectedWifi = NetworkUtils.isWifiConnected(AdUtils.appContext);
			if (!isConnectedWifi) {
				Logger2.debug("未连接Wi-Fi, 不进行加载");
				if (adListener != null) {
					adListener.onLoadFailed(402);
				}

				return;
			}
		}
		if (controller == null) {
			Logger2.error("当前贴片广告已经被消耗，不能重复使用");
			return;
		}

		controller.load();
	}

	/**
	 * 是否已经预加载好资源
	 *
	 * @return
	 */
	public boolean isReady() {
		if(controller != null) {
			return controller.isReady();
		}

		return false;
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
		// An in-stream unit has no fixed size, so 0 is returned for both width and height.
		return 0;
	}

	@Override
	public int getAdHeight() {
		return 0;
	}

	/**
	 * 移除并释放广告视图
	 */
	public void release() {
		// The view is removed only from the container remembered by the last attachView; nulling
		// it makes getOrCreateView build a fresh one.
		this.removeAdView();
		this.adView = null;
	}

}
