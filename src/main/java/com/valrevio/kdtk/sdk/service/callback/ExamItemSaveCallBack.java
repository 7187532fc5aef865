/*
 * Handles a save request whose reply is a Long, forwarding it from a successful RPC result to
 * bizSuccess. Failure is left to the base handler.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class ExamItemSaveCallBack extends BaseNetLoadCallBack<Long> {

	public ExamItemSaveCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	@Override
	public void bizSuccessProcess(RPCResult<Long> rpcResult, NetResponse<Long> netResponse) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void failure(RPCResult<Long> rpcResult, NetResponse<Long> response) {
		super.failure(rpcResult, response);
	}

	/**
	 * Empty, so the returned Long is dropped unless an override handles it.
	 */
	@Override
	public void bizSuccess(Long netData) {
	}
}
