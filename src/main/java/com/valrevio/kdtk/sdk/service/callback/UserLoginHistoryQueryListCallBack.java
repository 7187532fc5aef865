/*
 * Processes a list of UserLoginHistoryDTO from a network call. bizSuccessProcess passes getData to
 * bizSuccess only when the RPC result reports success. Failure defers to BaseNetLoadCallBack.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserLoginHistoryDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class UserLoginHistoryQueryListCallBack extends BaseNetLoadCallBack<List<UserLoginHistoryDTO>> {

	public UserLoginHistoryQueryListCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	/**
	 * A Type, unlike a Class, can state the full generic List of UserLoginHistoryDTO for the base
	 * class.
	 */
	public UserLoginHistoryQueryListCallBack(Activity activity, Type type) {
		super(activity, type);
	}

	@Override
	public void bizSuccessProcess(RPCResult<List<UserLoginHistoryDTO>> rpcResult, NetResponse<List<UserLoginHistoryDTO>> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void bizSuccess(List<UserLoginHistoryDTO> list) {
	}

	@Override
	public void failure(RPCResult<List<UserLoginHistoryDTO>> rpcResult, NetResponse<List<UserLoginHistoryDTO>> response) {
		super.failure(rpcResult, response);
	}

}
