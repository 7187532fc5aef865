package com.valrevio.base.tool;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * 位置工具
 */
public class LocationUtils {

    /**
     * The newest last-known fix among the enabled providers, preferring the more accurate one when
     * two are equally new. null without location permission or without any fix.
     */
    public static Location getBestLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            List<String> providers = manager.getProviders(true);
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                if (best == null || location.getTime() > best.getTime()
                        || (location.getTime() == best.getTime() && location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Logger.w("LocationUtils", "no location permission: " + e.getMessage());
            return null;
        }
        return best;
    }
}
