/*
 * Answers questions about the device's current network by reading the active NetworkInfo from
 * ConnectivityManager; methods without a context use the base context from AndroidBase. Every
 * check first needs the network connected, then some compare its type, and one also consults the
 * app settings.
 */
package com.valrevio.kdtk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.settings.AppSettings;

/**
 * The device's network state.
 */
public class NetworkUtil {

    protected NetworkUtil() {
    }

    /**
     * Null when the context, the service or the active network is missing, so callers only test
     * for null.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected() {
        return isNetworkConnected(AndroidBase.getBaseContext());
    }

    /**
     * Same as isNetworkConnected.
     */
    public static boolean isNetWorkValid() {
        return isNetworkConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork(AndroidBase.getBaseContext());
        // Only the active network is tested, so Wi-Fi that is connected but not the default
        // network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected() {
        NetworkInfo info = activeNetwork(AndroidBase.getBaseContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * On the mobile network with downloads over it allowed in the settings.
     */
    public static boolean isMobileAndAllowCache() {
        // The mobile check runs first, so the settings are read only when on mobile.
        return isMobileConnected() && AppSettings.getInstance().isAllowNetMobileCache();
    }

    /**
     * The ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE, ...), -1 when
     * not connected.
     */
    public static int getConnectedType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
