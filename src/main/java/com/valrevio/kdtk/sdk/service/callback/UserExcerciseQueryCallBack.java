/*
 * Processes a single UserExcerciseDTO returned by a network call. The BaseNetLoadCallBack base
 * invokes bizSuccessProcess, which forwards the DTO from getData to bizSuccess only when the RPC
 * result reports success.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserExcerciseDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserExcerciseQueryCallBack extends BaseNetLoadCallBack<UserExcerciseDTO> {

	public UserExcerciseQueryCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	@Override
	public void bizSuccessProcess(RPCResult<UserExcerciseDTO> rpcResult, NetResponse<UserExcerciseDTO> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void bizSuccess(UserExcerciseDTO t) {
	}

	/**
	 * Adds nothing of its own and passes both arguments straight to the base failure handling.
	 */
	@Override
	public void failure(RPCResult<UserExcerciseDTO> rpcResult, NetResponse<UserExcerciseDTO> response) {
		super.failure(rpcResult, response);
	}

}
