/*
 * Handles a delete request whose reply payload is a Boolean. A successful RPC result has its data
 * handed to bizSuccess, and failure goes unchanged to the base class handler.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class ExamAnswerDelCallBack extends BaseNetLoadCallBack<Boolean> {
	public ExamAnswerDelCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	@Override
	public void bizSuccessProcess(RPCResult<Boolean> rpcResult, NetResponse<Boolean> netResponse) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void failure(RPCResult<Boolean> rpcResult, NetResponse<Boolean> response) {
		super.failure(rpcResult, response);
	}

	/**
	 * Does nothing with the Boolean, so a caller that needs the outcome must override this method.
	 */
	@Override
	public void bizSuccess(Boolean netData) {
	}
}
