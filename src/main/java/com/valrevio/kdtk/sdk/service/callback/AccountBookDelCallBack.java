/*
 * Receives a Boolean RPC result and passes its data to bizSuccess only when the result is marked
 * successful. Failures go straight to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/**
 * 删除账本CallBack
 */
public class AccountBookDelCallBack extends BaseNetLoadCallBack<Boolean> {

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param c
	 */
	public AccountBookDelCallBack(Activity activity, Class<?> c) {
		super(activity, c);
	}

	@Override
	public void bizSuccessProcess(RPCResult<Boolean> result, NetResponse<Boolean> response) {
		// The data is passed on as returned, so bizSuccess may receive null.
		if (result.isSuccess()) {
			this.bizSuccess(result.getData());
		} else {
			result.getMsg();
		}
	}

	/**
	 * Empty, so a success has no effect unless an override supplies one.
	 */
	@Override
	public void bizSuccess(Boolean t) {
	};

	@Override
	public void failure(RPCResult<Boolean> result, NetResponse<Boolean> response) {
		super.failure(result, response);
	}

}
