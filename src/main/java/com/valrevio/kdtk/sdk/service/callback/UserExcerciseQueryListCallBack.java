/*
 * Receives a list of UserExcerciseDTO and hands it to the calling screen. Either constructor keeps
 * the activity in this class's own field. bizSuccessProcess forwards getData to bizSuccess only
 * when the RPC result reports success, and bizSuccess then pushes the list to that stored activity
 * through setNetData.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserExcerciseDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class UserExcerciseQueryListCallBack extends BaseNetLoadCallBack<List<UserExcerciseDTO>> {

	/**
	 * The instanceof check assigns the field only for a BaseActivity, while bizSuccess relies on
	 * it being set.
	 */
	public UserExcerciseQueryListCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
		if (activity instanceof BaseActivity) {
			this.activity = (BaseActivity) activity;
		}
	}

	/**
	 * This constructor keeps the activity, cast to BaseActivity, so the caller must pass a
	 * BaseActivity.
	 */
	public UserExcerciseQueryListCallBack(Activity activity, Type type) {
		// A Type, unlike a Class object, can describe a parameterized type such as a List of
		// UserExcerciseDTO.
		super(activity, type);
		this.activity = (BaseActivity) activity;
	}

	BaseActivity activity;

	@Override
	public void bizSuccessProcess(RPCResult<List<UserExcerciseDTO>> rpcResult, NetResponse<List<UserExcerciseDTO>> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void bizSuccess(List<UserExcerciseDTO> list) {
		// Passes the list to the activity kept by the constructor.
		activity.setNetData(list);
	}

	@Override
	public void failure(RPCResult<List<UserExcerciseDTO>> rpcResult, NetResponse<List<UserExcerciseDTO>> response) {
		super.failure(rpcResult, response);
	}

}
