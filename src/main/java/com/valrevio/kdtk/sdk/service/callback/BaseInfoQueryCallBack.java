/*
 * Receives one BaseInfoDTO from an RPC call and passes it to bizSuccess only when the result
 * reports success. Failures stay with the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.BaseInfoDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/**
 * 基础信息查询CallBack
 */
public class BaseInfoQueryCallBack extends BaseNetLoadCallBack<BaseInfoDTO> {

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param c
	 */
	public BaseInfoQueryCallBack(Activity activity, Class<?> c) {
		super(activity, c);
	}

	@Override
	public void bizSuccessProcess(RPCResult<BaseInfoDTO> result,
			NetResponse<BaseInfoDTO> response) {
		// The DTO is passed on unchecked, so a successful result with no body arrives as null.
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
	public void bizSuccess(BaseInfoDTO t) {
	};

	@Override
	public void failure(RPCResult<BaseInfoDTO> result, NetResponse<BaseInfoDTO> response) {
		super.failure(result, response);
	}

}
