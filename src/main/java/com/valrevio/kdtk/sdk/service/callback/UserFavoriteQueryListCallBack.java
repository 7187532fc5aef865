package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserFavoriteDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Processes a list of UserFavoriteDTO from a network call. bizSuccessProcess hands getData to
 * bizSuccess only when the RPC result reports success, and failure is left to the base class.
 */
public class UserFavoriteQueryListCallBack extends BaseNetLoadCallBack<List<UserFavoriteDTO>> {

	public UserFavoriteQueryListCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	/**
	 * A Type argument lets the caller describe the parameterized List of UserFavoriteDTO, which a
	 * Class object cannot.
	 */
	public UserFavoriteQueryListCallBack(Activity activity, Type type) {
		super(activity, type);
	}

	@Override
	public void bizSuccessProcess(RPCResult<List<UserFavoriteDTO>> rpcResult, NetResponse<List<UserFavoriteDTO>> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void bizSuccess(List<UserFavoriteDTO> list) {
	}

	@Override
	public void failure(RPCResult<List<UserFavoriteDTO>> rpcResult, NetResponse<List<UserFavoriteDTO>> response) {
		super.failure(rpcResult, response);
	}

}
