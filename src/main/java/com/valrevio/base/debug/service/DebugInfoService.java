/*
 * Each start command either builds the overlay (first start) or refreshes its text (later starts),
 * so repeated starts never stack windows. collectInfo gathers the text from the AppConfig bean and
 * the user stored by PrefStore. onDestroy takes the view down; infoView doubles as the flag
 * telling whether a window is up.
 */
package com.valrevio.base.debug.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrevio.base.AppConfig;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.datasource.PrefStore;
import com.valrevio.base.tool.Logger;

/**
 * 调试信息窗口: while running, shows a small floating window with the app's host, version, channel
 * and signed-in user. Tapping the window closes it and stops the service. Needs the permission to
 * draw over other apps; without it the service only logs and stops.
 */
public class DebugInfoService extends Service {

	private static final String TAG = "DebugInfoService";

	private WindowManager windowManager;
	private TextView infoView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (infoView == null) {
			showWindow();
		} else {
			infoView.setText(collectInfo());
		}
		// If the process is killed, the system does not recreate the service until something
		// starts it again.
		return START_NOT_STICKY;
	}

	private void showWindow() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		infoView = new TextView(this);
		infoView.setText(collectInfo());
		infoView.setTextColor(Color.WHITE);
		infoView.setTextSize(11);
		infoView.setBackgroundColor(0xAA000000);
		infoView.setPadding(12, 8, 12, 8);
		infoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopSelf();
			}
		});
		// From Android O on, apps must use the overlay type; TYPE_PHONE is refused there.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.START;
		try {
			windowManager.addView(infoView, params);
		} catch (RuntimeException e) {
			Logger.e(TAG, "cannot show debug window", e);
			infoView = null;
			stopSelf();
		}
	}

	private String collectInfo() {
		StringBuilder info = new StringBuilder();
		AppConfig config = BeanManager.getBean(AppConfig.class);
		// With no AppConfig bean, the four config lines are left out and only the user line is
		// shown.
		if (config != null) {
			info.append("host: ").append(config.getHost());
			info.append("\nversion: ").append(config.getAppVersion());
			info.append("\nchannel: ").append(config.getChannel());
			info.append("\nsvn: ").append(config.getSvnVersion());
		}
		UserInfo user = PrefStore.getInstance().getUserInfo();
		// With no stored user the line reads "user: null".
		info.append("\nuser: ").append(user != null ? user.getUserId() : null);
		return info.toString();
	}

	@Override
	public void onDestroy() {
		// windowManager is null when the window was never built, and infoView is null when addView
		// failed.
		if (infoView != null && windowManager != null) {
			try {
				windowManager.removeView(infoView);
			} catch (RuntimeException e) {
				Logger.e(TAG, "cannot remove debug window", e);
			}
			infoView = null;
		}
		super.onDestroy();
	}
}
