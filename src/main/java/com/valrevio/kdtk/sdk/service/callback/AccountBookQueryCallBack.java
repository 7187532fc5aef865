/*
 * Receives one AccountBookDTO from an RPC call and passes it to bizSuccess only when the result
 * reports success. Failure handling is left entirely to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.AccountBookDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/**
 * 账本查询CallBack
 */
public class AccountBookQueryCallBack extends BaseNetLoadCallBack<AccountBookDTO> {

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param c
	 */
	public AccountBookQueryCallBack(Activity activity, Class<?> c) {
		super(activity, c);
	}

	@Override
	public void bizSuccessProcess(RPCResult<AccountBookDTO> result,
			NetResponse<AccountBookDTO> response) {
		// The data is handed over unchecked, so a successful result with no body reaches
		// bizSuccess as null.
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
	public void bizSuccess(AccountBookDTO t) {
	};

	@Override
	public void failure(RPCResult<AccountBookDTO> result, NetResponse<AccountBookDTO> response) {
		super.failure(result, response);
	}

}
