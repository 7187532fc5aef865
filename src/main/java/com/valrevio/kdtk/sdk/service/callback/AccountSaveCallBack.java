/*
 * Receives a Long from a save call and passes it to bizSuccess when the result reports success.
 * Failures go to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/**
 * 新建、修改账户CallBack
 */
public class AccountSaveCallBack extends BaseNetLoadCallBack<Long> {

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param c
	 */
	public AccountSaveCallBack(Activity activity, Class<?> c) {
		super(activity, c);
	}

	@Override
	public void bizSuccessProcess(RPCResult<Long> result, NetResponse<Long> response) {
		// Only a successful result reaches bizSuccess, and its Long may be null.
		if (result.isSuccess()) {
			this.bizSuccess(result.getData());
		} else {
			result.getMsg();
		}
	}

	/**
	 * Empty, so the returned id is ignored without an override.
	 */
	@Override
	public void bizSuccess(Long t) {
	};

	@Override
	public void failure(RPCResult<Long> result, NetResponse<Long> response) {
		super.failure(result, response);
	}

}
