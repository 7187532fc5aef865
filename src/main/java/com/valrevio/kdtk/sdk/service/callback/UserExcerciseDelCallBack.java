/*
 * Processes the reply to a call whose payload is a Boolean. The BaseNetLoadCallBack base triggers
 * the hooks; bizSuccessProcess checks isSuccess on the RPC result and only then passes getData to
 * bizSuccess, while failure defers to the base handling.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserExcerciseDelCallBack extends BaseNetLoadCallBack<Boolean> {

	public UserExcerciseDelCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	@Override
	public void bizSuccessProcess(RPCResult<Boolean> rpcResult, NetResponse<Boolean> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void bizSuccess(Boolean t) {
	}

	@Override
	public void failure(RPCResult<Boolean> rpcResult, NetResponse<Boolean> response) {
		super.failure(rpcResult, response);
	}

}
