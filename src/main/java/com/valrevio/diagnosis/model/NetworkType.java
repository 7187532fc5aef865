/*
 * Turns the active network reported by ConnectivityManager into small int codes: 0 no connection,
 * 1 Wi-Fi or WiMAX, 2 cellular including the DUN mobile type, 3 any other connected type, and -1
 * when the state cannot be told. Both lookups classify a connected network the same way and differ
 * only when nothing is connected. The no-argument overload and the isNetwork predicates run a
 * fresh lookup on each call through the base context from AndroidBase.
 */
package com.valrevio.diagnosis.model;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrevio.base.application.AndroidBase;

public final class NetworkType {

    public static final int NETWORK_TYPE_NO_CONNECTION = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_CELLULAR = 2;
    public static final int NETWORK_TYPE_OTHER = 3;
    /**
     * Only determineNetworkTypeFromIntent returns this; determineNetworkType falls back to
     * NETWORK_TYPE_NO_CONNECTION instead.
     */
    public static final int NETWORK_TYPE_NOT_DETERMINED = -1;

    public static int determineNetworkTypeFromIntent(Context context, Intent intent) {
        int networkType = NETWORK_TYPE_OTHER;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                networkType = NETWORK_TYPE_CELLULAR;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                networkType = NETWORK_TYPE_WIFI;
            } else {
                networkType = NETWORK_TYPE_OTHER;
            }
        } else {
            // With no connected active network the broadcast decides: an intent whose
            // EXTRA_NO_CONNECTIVITY flag is true gives 0, while a missing intent, one without
            // extras, or a false flag gives -1.
            if (intent != null && intent.getExtras() != null) {
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    networkType = NETWORK_TYPE_NO_CONNECTION;
                } else {
                    networkType = NETWORK_TYPE_NOT_DETERMINED;
                }
            } else {
                networkType = NETWORK_TYPE_NOT_DETERMINED;
            }
        }

        return networkType;
    }


    public static int determineNetworkType(Context context) {
        int networkType = NETWORK_TYPE_OTHER;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null active network and one that is not yet connected both yield
        // NETWORK_TYPE_NO_CONNECTION, so this method never returns -1.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                networkType = NETWORK_TYPE_CELLULAR;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                networkType = NETWORK_TYPE_WIFI;
            } else {
                networkType = NETWORK_TYPE_OTHER;
            }
        } else {
            networkType = NETWORK_TYPE_NO_CONNECTION;
        }
        return networkType;
    }

    /**
     * Determines the network type using the application's base context.
     */
    public static int determineNetworkType() {
        return determineNetworkType(AndroidBase.getBaseContext());
    }

    /**
     * Each predicate queries the system again, so two predicates called in a row may see different
     * network states.
     */
    public static boolean isNetworkNoConnection() {
        return NETWORK_TYPE_NO_CONNECTION == determineNetworkType();
    }
    public static boolean isNetworkWifi() {
        return NETWORK_TYPE_WIFI == determineNetworkType();
    }
    public static boolean isNetworkCellular() {
        return NETWORK_TYPE_CELLULAR == determineNetworkType();
    }

}
