/*
 * Processes the reply to a call whose payload is a Long. bizSuccessProcess forwards getData to
 * bizSuccess only when the RPC result reports success; failure is passed to BaseNetLoadCallBack.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserFavoriteSaveCallBack extends BaseNetLoadCallBack<Long> {

	public UserFavoriteSaveCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	@Override
	public void bizSuccessProcess(RPCResult<Long> rpcResult, NetResponse<Long> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void bizSuccess(Long t) {
	}

	@Override
	public void failure(RPCResult<Long> rpcResult, NetResponse<Long> response) {
		super.failure(rpcResult, response);
	}

}
