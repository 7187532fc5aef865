/*
 * Listens for newly installed packages and passes each package name to AdManager's event listeners
 * as EVENT_PACKAGE_ADDED. register keeps one receiver per process, registered on the application
 * context so that it outlives any activity.
 */
package com.nordaza.ads.commonlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.nordaza.ads.commonlib.AdManager;
import com.nordaza.ads.commonlib.util.Logger2;

/**
 * 监听应用安装完成，通知下载类广告 (AdManager.EVENT_PACKAGE_ADDED，data 为包名)。
 * 只注册一次，注册在应用 Context 上。
 */
public class InstallReceiver extends BroadcastReceiver {

    private static InstallReceiver sInstance = null;

    public static synchronized void register(Context context) {
        // A null context or an earlier registration makes this call do nothing.
        if (context == null || sInstance != null) {
            return;
        }
        sInstance = new InstallReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry data such as "package:<name>", and a filter without this data
        // scheme would match none of them.
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(sInstance, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            Uri data = intent.getData();
            // The scheme-specific part of "package:<name>" is the bare package name.
            String packageName = data == null ? null : data.getSchemeSpecificPart();
            Logger2.debug("package added " + packageName);
            AdManager.getInstance().notifyEvent(AdManager.EVENT_PACKAGE_ADDED, packageName);
        }
    }
}
