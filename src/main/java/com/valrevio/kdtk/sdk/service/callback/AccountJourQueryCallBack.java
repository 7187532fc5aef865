/*
 * Receives one AccountJourDTO from an RPC call and passes it to bizSuccess only when the result
 * reports success. Failure handling stays in the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.AccountJourDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/**
 * 流水查询CallBack
 */
public class AccountJourQueryCallBack extends BaseNetLoadCallBack<AccountJourDTO> {

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param c
	 */
	public AccountJourQueryCallBack(Activity activity, Class<?> c) {
		super(activity, c);
	}

	@Override
	public void bizSuccessProcess(RPCResult<AccountJourDTO> result,
			NetResponse<AccountJourDTO> response) {
		// The DTO is handed over unchecked, so a successful result with no body arrives as null.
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
	public void bizSuccess(AccountJourDTO t) {
	};

	@Override
	public void failure(RPCResult<AccountJourDTO> result, NetResponse<AccountJourDTO> response) {
		super.failure(result, response);
	}

}
