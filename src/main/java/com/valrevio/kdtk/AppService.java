/*
 * Translates the platform's connectivity broadcasts into a numeric network state that it pushes to
 * the shared NetworkMonitor, and cancels a notification when a custom close broadcast arrives. A
 * single receiver handles both actions. It is registered in onCreate and unregistered in
 * onDestroy. The binder hands this service instance to clients in the same process.
 */
package com.valrevio.kdtk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.valrevio.kdtk.util.NetworkUtils;
import com.valrevio.monitor.NetworkMonitor;
import com.valrevio.notification.NotificationHelper;

public class AppService extends Service {

	private final IBinder binder = new LocalBinder();
	
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Both actions reach this one receiver, so the action string decides the work. A
				// close broadcast without a notifyKey extra cancels notification 0.
				if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
					updateNetworkState();
				}else if("com.valrevio.control.close".equals(intent.getAction())){
					int notifyKey = intent.getIntExtra("notifyKey", 0);
					NotificationHelper.cancelNotification(context, notifyKey);
				}
			}
		};

	public class LocalBinder extends Binder {
		AppService getService() {
			return AppService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化网络状态
		updateNetworkState();
		// 注册网络状态和通知关闭监听
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("com.valrevio.control.close");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registration comes after the first update, so the monitor already holds a state before
		// any broadcast arrives. It must be matched by the unregister call in onDestroy.
		this.registerReceiver(connectivityReceiver, intentFilter);  
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(connectivityReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Maps the connection type to a monitor code: negative (no connection) gives 0, mobile gives
	 * 1, wifi gives 2, and any other type gives 3. For example, an ethernet type falls to the
	 * default branch and reports 3.
	 */
	protected void updateNetworkState() {
		int connType = NetworkUtils.getConnectedType(this);
		if (connType < 0) {
			NetworkMonitor.getInstance().notifyNetworkChanged(0);
		} else {
			switch (connType) {
			case ConnectivityManager.TYPE_MOBILE:
				NetworkMonitor.getInstance().notifyNetworkChanged(1);
				break;
			case ConnectivityManager.TYPE_WIFI:
				NetworkMonitor.getInstance().notifyNetworkChanged(2);
				break;
			default:
				NetworkMonitor.getInstance().notifyNetworkChanged(3);
				break;
			}

		}
	}

}
