/*
 * Receives a list of AccountBookDTO and passes the list to bizSuccess when the result reports
 * success. Failures go to the base class. A second constructor accepts a full generic Type.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.AccountBookDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 账本列表查询CallBack
 */
public class AccountBookQueryListCallBack extends BaseNetLoadCallBack<List<AccountBookDTO>> {

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param c
	 */
	public AccountBookQueryListCallBack(Activity activity, Class<?> c) {
		super(activity, c);
	}

	/**
	 * A Type can describe List<AccountBookDTO> in full, which a Class cannot because generics are
	 * erased at runtime.
	 */
	public AccountBookQueryListCallBack(Activity activity, Type type) {
		super(activity, type);
	}

	@Override
	public void bizSuccessProcess(RPCResult<List<AccountBookDTO>> result,
			NetResponse<List<AccountBookDTO>> response) {
		// The list is passed on as returned; it may be empty or null.
		if (result.isSuccess()) {
			this.bizSuccess(result.getData());
		} else {
			result.getMsg();
		}
	}

	/**
	 * Empty, so the list is dropped unless an override uses it.
	 */
	@Override
	public void bizSuccess(List<AccountBookDTO> t) {
	};

	@Override
	public void failure(RPCResult<List<AccountBookDTO>> result,
			NetResponse<List<AccountBookDTO>> response) {
		super.failure(result, response);
	}

}
