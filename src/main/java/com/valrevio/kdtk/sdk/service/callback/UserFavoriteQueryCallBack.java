/*
 * Processes a single UserFavoriteDTO returned by a network call. bizSuccessProcess forwards the
 * DTO to bizSuccess only when isSuccess holds on the RPC result, and failure defers to
 * BaseNetLoadCallBack.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserFavoriteDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserFavoriteQueryCallBack extends BaseNetLoadCallBack<UserFavoriteDTO> {

	public UserFavoriteQueryCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	@Override
	public void bizSuccessProcess(RPCResult<UserFavoriteDTO> rpcResult, NetResponse<UserFavoriteDTO> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void bizSuccess(UserFavoriteDTO t) {
	}

	@Override
	public void failure(RPCResult<UserFavoriteDTO> rpcResult, NetResponse<UserFavoriteDTO> response) {
		super.failure(rpcResult, response);
	}

}
