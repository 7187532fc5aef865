package com.valrevio.zzm.redpacket;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralriro.entity.BaseType;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.sdk.service.CouponService;
import com.valrevio.kdtk.user.UserManager;

/**
 * The new user's red packet (the new-person coupon). The server tells whether this user has been
 * given it; the home screen then offers to use it, or else to get it. Each offer is shown once per
 * user on this device: whether it was is kept here.
 */
public class RedPacketManager {

    /**
     * The answer for the home screen.
     */
    public interface RedPacketCallback {
        /**
         * @param newby  the user has been given the red packet (offer to use it); false: offer to
         *               get it
         * @param showed that offer was shown to this user before
         */
        void showNewbyRedPacket(boolean newby, boolean showed);
    }

    private static final String PREFERENCE_NAME = "red_packet";
    private static final String KEY_USE_SHOWN = "use_shown_";
    private static final String KEY_GET_SHOWN = "get_shown_";

    private final Context context;

    public RedPacketManager(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String userKey() {
        Long userId = UserManager.getInstance().getUserId();
        return userId == null ? "visitor" : String.valueOf(userId);
    }

    /**
     * Asks the server; the callback is not called when the request fails.
     */
    public void getNewbyRedPacket(final RedPacketCallback callback) {
        CouponService couponService = BeanManager.getBean(CouponService.class);
        couponService.hasGotRedPacket(new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                boolean given = result != null && BaseType.BOOLEAN_TRUE.equals(result.getResult());
                boolean showed = given ? hasShownUseRedPacket() : hasShownGetRedPacket();
                if (callback != null) {
                    callback.showNewbyRedPacket(given, showed);
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                // Nothing to offer; no message either, the home screen shouldn't be interrupted.
                return true;
            }
        });
    }

    public boolean hasShownUseRedPacket() {
        return prefs().getBoolean(KEY_USE_SHOWN + userKey(), false);
    }

    public boolean hasShownGetRedPacket() {
        return prefs().getBoolean(KEY_GET_SHOWN + userKey(), false);
    }

    public void setHasShownUseRedPacket() {
        prefs().edit().putBoolean(KEY_USE_SHOWN + userKey(), true).apply();
    }

    public void setHasShownGetRedPacket() {
        prefs().edit().putBoolean(KEY_GET_SHOWN + userKey(), true).apply();
    }
}
