/*
 * Registers a listener for call-state changes with the system telephony service when built, and
 * removes it on unlisten(). The listener field is the shared state: null means nothing is
 * registered, so unlisten() after a refused registration, or a second time, asks nothing of the
 * service.
 */
package com.valrevio.kdtk.phone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.valrevio.base.application.AndroidBase;

/**
 * Lets a listener hear the phone's call state (ringing, in a call, idle) from its making until
 * unlisten. Needs the phone-state permission.
 */
public class PhoneStateMonitor {

    private PhoneStateListener listener;

    public PhoneStateMonitor(PhoneStateListener listener) {
        this.listener = listener;
        TelephonyManager telephony = telephony();
        if (telephony != null && listener != null) {
            try {
                telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                // Registration was refused, e.g. without the phone-state permission, so unlisten()
                // will skip the service.
                this.listener = null;
            }
        }
    }

    public void unlisten() {
        TelephonyManager telephony = telephony();
        if (telephony != null && listener != null) {
            telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        // Cleared even when no telephony service was found, so the monitor ends up inert either
        // way.
        listener = null;
    }

    /**
     * Null while AndroidBase has no context yet, which makes both registering and unlistening do
     * nothing.
     */
    private static TelephonyManager telephony() {
        Context context = AndroidBase.getBaseContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
