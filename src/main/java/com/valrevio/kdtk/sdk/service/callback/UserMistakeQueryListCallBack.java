/*
 * Processes a list of UserMistakeDTO from a network call. bizSuccessProcess passes getData to
 * bizSuccess only when the RPC result reports success, and failure is left to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserMistakeDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class UserMistakeQueryListCallBack extends BaseNetLoadCallBack<List<UserMistakeDTO>> {

	public UserMistakeQueryListCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	/**
	 * The Type overload lets the caller give the parameterized List of UserMistakeDTO, which a
	 * Class object cannot express.
	 */
	public UserMistakeQueryListCallBack(Activity activity, Type type) {
		super(activity, type);
	}

	@Override
	public void bizSuccessProcess(RPCResult<List<UserMistakeDTO>> rpcResult, NetResponse<List<UserMistakeDTO>> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void bizSuccess(List<UserMistakeDTO> list) {
	}

	@Override
	public void failure(RPCResult<List<UserMistakeDTO>> rpcResult, NetResponse<List<UserMistakeDTO>> response) {
		super.failure(rpcResult, response);
	}

}
