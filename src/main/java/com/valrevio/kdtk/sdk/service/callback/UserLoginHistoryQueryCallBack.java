/*
 * Processes a single UserLoginHistoryDTO from a network call. The base class invokes
 * bizSuccessProcess, which forwards the DTO to bizSuccess only when the RPC result reports
 * success.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserLoginHistoryDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserLoginHistoryQueryCallBack extends BaseNetLoadCallBack<UserLoginHistoryDTO> {

	public UserLoginHistoryQueryCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	@Override
	public void bizSuccessProcess(RPCResult<UserLoginHistoryDTO> rpcResult, NetResponse<UserLoginHistoryDTO> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void bizSuccess(UserLoginHistoryDTO t) {
	}

	/**
	 * Adds nothing and passes both arguments to the base failure handling.
	 */
	@Override
	public void failure(RPCResult<UserLoginHistoryDTO> rpcResult, NetResponse<UserLoginHistoryDTO> response) {
		super.failure(rpcResult, response);
	}

}
