/*
 * Static entry point for SDK startup. init checks the activity, the secret key and an API level of
 * 14 or higher. If every check passes, it initializes the AdManager singleton, registers
 * InstallReceiver with AdUtils.appContext and starts BaseAdService, in that order. The setters
 * write flags straight onto the AdManager singleton.
 */
package com.nordaza.ads.commonlib;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.nordaza.ads.commonlib.ad.BaseAdService;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.commonlib.receiver.InstallReceiver;

/**
 * 广告初始化服务
 */
public class AdServices {

    private AdServices() {
    }

    /**
     * Each failed check logs and returns before any step runs, so a bad call leaves the SDK wholly
     * uninitialized.
     */
    public static void init(Activity activity, String appSecretKey) {
        if (null == activity) {
            Logger2.error("AdService init activity is null!");
            return;
        }

        if (TextUtils.isEmpty(appSecretKey)) {
            Logger2.error("AdService inti appSecret is null!");
            return;
        }

        if (Build.VERSION.SDK_INT < 14) {
            Logger2.error("暂时不支持 Android 4.0 以下机型 !");
            return;
        }

        AdManager.getInstance().init(activity, appSecretKey);

        InstallReceiver.register(AdUtils.appContext);

        BaseAdService.getInstance().start();
    }

    /**
     * 调试模式开关
     */
    public static void setIsDebugModel(boolean enable) {
        AdManager.getInstance().debugMode = enable;
    }

    /**
     * 是否传递定位信息
     */
    public static void setLocationEnabled(boolean enable) {
        AdManager.getInstance().locationEnabled = enable;
    }

    /**
     * 设置FileProvider的authorities值
     */
    public static void setFileProviderAuthorities(String authorities) {
        // A null or empty value is rejected, and any earlier authorities value stays in place.
        if(TextUtils.isEmpty(authorities)) {
            Logger2.error("setFileProviderAuthorities is null.");
        } else {
            AdManager.getInstance().fileProviderAuthorities = authorities;
        }
    }

}
