/*
 * Handles the login reply. On success it copies the returned LoginDTO into the shared UserInfo
 * held by the UserManager singleton and then gives the DTO to the screen. A rejected result shows
 * its message as a toast. On failure it clears the saved session, opens the login screen, closes
 * the current one and then runs the base failure handling.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;
import android.content.Intent;

import com.yt.ytdeep.client.dto.LoginDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Util;
import com.valrevio.kdtk.AppIntents;
import com.valrevio.kdtk.user.UserManager;

public class UserLoginCallBack extends BaseNetLoadCallBack<LoginDTO> {

	Activity context;

	public UserLoginCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
		this.context = context;

	}

	@Override
	public void bizSuccessProcess(RPCResult<LoginDTO> rpcResult, NetResponse<LoginDTO> response) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			// The server's message is shown to the user here instead of calling bizSuccess.
			CustomToast.showToast(context, rpcResult.getMsg());
		}
	}

	@Override
	public void bizSuccess(LoginDTO t) {
		// The fields are written into the UserInfo object returned by the singleton, and the whole
		// DTO is also kept under the "detail" key. The cast afterwards requires the context to be
		// a BaseActivity.
		UserInfo userInfo = UserManager.getInstance().getUserInfo();
		userInfo.setPhone(t.getPhone());
		userInfo.setSessionId(t.getSessionId());
		userInfo.setUserId(t.getUserId());
		userInfo.setUserName(t.getName());
		userInfo.addExtendInfo("detail", t);
		((BaseActivity) context).setNetData(t);
	}

	@Override
	public void failure(RPCResult<LoginDTO> rpcResult, NetResponse<LoginDTO> response) {
		// The stored sessionId preference is overwritten before the login activity is started, and
		// finish closes the current screen. The base failure call comes last, after these steps.
		Util.putSharedPreferences(context, "sessionId", "");
		Intent intent = new Intent(AppIntents.getLoginAction(context));
		context.startActivity(intent);
		context.finish();
		super.failure(rpcResult, response);
	}

}
