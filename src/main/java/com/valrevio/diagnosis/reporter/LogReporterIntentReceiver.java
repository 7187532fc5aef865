package com.valrevio.diagnosis.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valrevio.base.tool.Logger;
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.diagnosis.persistance.ResourceViewLogDbHelper;

import java.sql.SQLException;

/**
 * This receiver is in charge of logs reporting task, the scheduling task receives system alarm at intervals.
 * <p>when it receives the intent, first it checks environment, if it's not on a Wifi network, cancel all operations, otherwise
 * report the pending logs if there are any.
 *
 */
public  class LogReporterIntentReceiver extends BroadcastReceiver {

	/**
	 * Only a Wi-Fi connection leads to a report; any other type, including no connection, returns
	 * before the database is opened.
	 */
	private static final String TAG = "LogReporterIntentReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(TAG,"Received system alarm at " + System.currentTimeMillis());
		//check network state
		int mtype = NetworkType.determineNetworkType(context);

		if(mtype != ConnectivityManager.TYPE_WIFI) {
			Logger.d(TAG, "Not in Wifi environment, abort");
			return;
		}
		try {
			ResourceViewLogDbHelper dbHelper = new ResourceViewLogDbHelper();
			LogReportTask task = new LogReportTask(dbHelper, context);
			long rowsAvailable = task.logRowsAvailable();
			Logger.d(TAG,String.format("Found %d rows of log to report", rowsAvailable));
			// With zero pending rows no upload is started.
			if (rowsAvailable > 0) {
				Logger.d(TAG, "Reporting to Server");
				task.reportLogs();

			} else {
				Logger.d(TAG, "Not going to report");
			}
		} catch(SQLException e) {
			e.printStackTrace();
			Logger.d(TAG, "Error trying to report log " + e);
		}
	}
}
