package com.valrevio.kdtk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Hears headphones being plugged in and pulled out (also the system's "audio becoming noisy",
 * sent when sound is about to move to the speaker) while registered. The state the system reports
 * at registration is not told.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    public interface HeadsetListener {
        void headsetConnected();

        void headsetDisConnected();
    }

    private final Context context;
    private final HeadsetListener listener;
    private boolean registered;

    public HeadsetReceiver(Context context, HeadsetListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        if (registered || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        context.registerReceiver(this, filter);
        registered = true;
    }

    public void unregister() {
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // not registered any more
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null) {
            return;
        }
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            listener.headsetDisConnected();
        } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
            if (intent.getIntExtra("state", 0) == 1) {
                listener.headsetConnected();
            } else {
                listener.headsetDisConnected();
            }
        }
    }
}
