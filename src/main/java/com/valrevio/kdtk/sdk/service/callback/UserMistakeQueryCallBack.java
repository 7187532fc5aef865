/*
 * Processes a single UserMistakeDTO from a network call. bizSuccessProcess forwards the DTO from
 * getData to bizSuccess only when the RPC result reports success, and failure defers to
 * BaseNetLoadCallBack.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserMistakeDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserMistakeQueryCallBack extends BaseNetLoadCallBack<UserMistakeDTO> {

	public UserMistakeQueryCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	@Override
	public void bizSuccessProcess(RPCResult<UserMistakeDTO> rpcResult, NetResponse<UserMistakeDTO> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void bizSuccess(UserMistakeDTO t) {
	}

	@Override
	public void failure(RPCResult<UserMistakeDTO> rpcResult, NetResponse<UserMistakeDTO> response) {
		super.failure(rpcResult, response);
	}

}
