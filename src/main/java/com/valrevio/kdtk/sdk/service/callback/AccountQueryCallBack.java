/*
 * Receives one AccountDTO from an RPC call and passes it to bizSuccess only when the result
 * reports success. Failures stay with the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.AccountDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/**
 * 账户查询CallBack
 */
public class AccountQueryCallBack extends BaseNetLoadCallBack<AccountDTO> {

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param c
	 */
	public AccountQueryCallBack(Activity activity, Class<?> c) {
		super(activity, c);
	}

	@Override
	public void bizSuccessProcess(RPCResult<AccountDTO> result,
			NetResponse<AccountDTO> response) {
		// The DTO is passed on unchecked, so it may be null.
		if (result.isSuccess()) {
			this.bizSuccess(result.getData());
		} else {
			result.getMsg();
		}
	}

	/**
	 * Empty here, so the DTO is used only by an override.
	 */
	@Override
	public void bizSuccess(AccountDTO t) {
	};

	@Override
	public void failure(RPCResult<AccountDTO> result, NetResponse<AccountDTO> response) {
		super.failure(result, response);
	}

}
