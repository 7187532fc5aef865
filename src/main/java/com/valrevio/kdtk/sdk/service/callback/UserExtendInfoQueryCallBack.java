/*
 * Processes a single UserExtendInfoDTO from a network call. The constructor also keeps the
 * activity in a field of this class. bizSuccessProcess forwards the DTO to bizSuccess only when
 * the RPC result reports success.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserExtendInfoDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserExtendInfoQueryCallBack extends BaseNetLoadCallBack<UserExtendInfoDTO> {

	Activity activity;

	public UserExtendInfoQueryCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
		this.activity = activity;
	}

	@Override
	public void bizSuccessProcess(RPCResult<UserExtendInfoDTO> rpcResult, NetResponse<UserExtendInfoDTO> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void bizSuccess(UserExtendInfoDTO t) {
	}

	/**
	 * Delegates entirely to the base class, so failures get the same handling as any other
	 * BaseNetLoadCallBack.
	 */
	@Override
	public void failure(RPCResult<UserExtendInfoDTO> rpcResult, NetResponse<UserExtendInfoDTO> response) {
		super.failure(rpcResult, response);
	}

}
