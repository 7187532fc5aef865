/*
 * Sends one failure report through RequestManager on an AsyncTask worker, because the report is a
 * blocking network call.
 */
package com.valrevio.base.net;

import android.os.AsyncTask;

public class SendErrorTask extends AsyncTask<Void, Void, Void> {

	private NetRequest request;
	private Throwable throwable;

	public SendErrorTask(NetRequest request, Throwable t) {
		this.request = request;
		this.throwable = t;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		RequestManager.getInstance().sendFaileInfoToServer(request, throwable);
		return null;
	}

}
