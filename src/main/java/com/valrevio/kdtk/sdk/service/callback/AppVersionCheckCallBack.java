/*
 * Receives an AppVersionDTO and passes it to bizSuccess when the result reports success. Failures
 * go to the base class. It extends BaseNetCallBack rather than the BaseNetLoadCallBack that most
 * callbacks here use.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.AppVersionDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class AppVersionCheckCallBack extends BaseNetCallBack<AppVersionDTO> {

	public AppVersionCheckCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	@Override
	public void bizSuccessProcess(RPCResult<AppVersionDTO> result,
			NetResponse<AppVersionDTO> response) {
		// The DTO is forwarded unchecked, so it may be null.
		if (result.isSuccess()) {
			this.bizSuccess(result.getData());
		} else {
			result.getMsg();
		}
	}
	
	@Override
	public void failure(RPCResult<AppVersionDTO> result,
			NetResponse<AppVersionDTO> response) {
		super.failure(result, response);
	}

	/**
	 * Empty, so a version result has no effect unless this is overridden.
	 */
	@Override
	public void bizSuccess(AppVersionDTO t) {
		
	}
}
