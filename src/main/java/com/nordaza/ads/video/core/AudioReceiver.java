/*
 * Forwards headset plug and volume-change broadcasts to AdManager as numeric events through one
 * shared receiver instance.
 */
package com.nordaza.ads.video.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nordaza.ads.commonlib.AdManager;

public class AudioReceiver extends BroadcastReceiver {

	private static AudioReceiver sInstance = new AudioReceiver();
	private static boolean mRegistered = false;
	
	/**
	 * 增加广播接收器，接受音频状态改变事件和耳机状态
	 * 
	 * @param context
	 */
	public static void register(Context context) {

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		iFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
		// Registered on the application context so it is not tied to one activity's lifetime;
		// register does not check mRegistered itself, so callers can use isRegistered first.
		context.getApplicationContext().registerReceiver(sInstance, iFilter);
		mRegistered = true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			// A missing state extra reads as -1 and, like any value other than 0 or 1, sends
			// nothing; 0 maps to event 5 and 1 to event 13.
			int state = intent.getIntExtra("state", -1);
			switch (state) {
			case 0:
				AdManager.getInstance()
						.notifyEvent(5, null);
				break;
			case 1:
				AdManager.getInstance()
						.notifyEvent(13, null);
				break;
			default:
				break;
			}
		}
		if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
			AdManager.getInstance()
					.notifyEvent(4, null);
		}
	}

	public static boolean isRegistered() {
		return mRegistered;
	}
}
