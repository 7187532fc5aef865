package com.nordaza.ads.commonlib;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.nordaza.ads.commonlib.ad.BaseAdService;
import com.nordaza.ads.commonlib.util.AdConstants;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK 全局状态：应用密钥、当前媒体与广告位、开关，以及向播放中的广告分发系统事件。
 */
public class AdManager {

    /** 音量改变 */
    public static final int EVENT_VOLUME_CHANGED = 4;
    /** 耳机拔出 */
    public static final int EVENT_HEADSET_UNPLUGGED = 5;
    /** 耳机插入 */
    public static final int EVENT_HEADSET_PLUGGED = 13;
    /** 应用安装完成，data 为包名 */
    public static final int EVENT_PACKAGE_ADDED = 20;

    /**
     * Receives the events passed to notifyEvent.
     */
    public interface EventListener {
        void onEvent(int event, Object data);
    }

    private static final AdManager instance = new AdManager();

    /** 调试模式：打开 debug 日志 */
    public boolean debugMode = false;

    /** 请求广告时是否带上定位信息 */
    public boolean locationEnabled = false;

    /** 下载应用安装时使用的 FileProvider authorities */
    public String fileProviderAuthorities = null;

    private String appSecretKey = null;
    private String mediaId = null;
    private String adspaceId = null;
    private WeakReference<Activity> activityRef = null;

    /**
     * Held weakly, so a released player drops out by itself.
     */
    private final List<WeakReference<EventListener>> eventListeners = new ArrayList<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Called by AdServices.init: keeps the key, the application context and the activity (the
     * interstitial shows over it), and records the screen size as the splash size.
     */
    public void init(Activity activity, String appSecretKey) {
        this.appSecretKey = appSecretKey;
        this.activityRef = new WeakReference<>(activity);
        AdUtils.appContext = activity.getApplicationContext();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        AdConstants.adWidth = dm.widthPixels;
        AdConstants.adHeight = dm.heightPixels;
        Logger2.debug("AdManager init " + dm.widthPixels + "x" + dm.heightPixels);
    }

    /**
     * The first two parts of a three-part ad unit ID: the media and the ad space.
     */
    public void init(String cp, String appId) {
        setAdspaceInfo(cp, appId);
        init();
    }

    /**
     * Makes sure the request service runs. Logs an error when AdServices.init has not run, since
     * no ad can be loaded without the application context.
     */
    public void init() {
        if (AdUtils.appContext == null) {
            Logger2.error("AdServices.init has not been called");
            return;
        }
        BaseAdService.getInstance().start();
    }

    public void setAdspaceInfo(String mediaID, String adspaceID) {
        this.mediaId = mediaID;
        this.adspaceId = adspaceID;
    }

    public String getAppSecretKey() {
        return appSecretKey;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getAdspaceId() {
        return adspaceId;
    }

    /**
     * The activity AdServices.init was called with, or null once it is gone.
     */
    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public void addEventListener(EventListener listener) {
        synchronized (eventListeners) {
            eventListeners.add(new WeakReference<>(listener));
        }
    }

    public void removeEventListener(EventListener listener) {
        synchronized (eventListeners) {
            for (int i = eventListeners.size() - 1; i >= 0; i--) {
                EventListener l = eventListeners.get(i).get();
                if (l == null || l == listener) {
                    eventListeners.remove(i);
                }
            }
        }
    }

    /**
     * Passes a system event (volume, headset, install) to every live listener.
     */
    public void notifyEvent(int event, Object data) {
        List<EventListener> targets = new ArrayList<>();
        synchronized (eventListeners) {
            for (int i = eventListeners.size() - 1; i >= 0; i--) {
                EventListener l = eventListeners.get(i).get();
                if (l == null) {
                    eventListeners.remove(i);
                } else {
                    targets.add(0, l);
                }
            }
        }
        for (EventListener l : targets) {
            l.onEvent(event, data);
        }
    }
}
