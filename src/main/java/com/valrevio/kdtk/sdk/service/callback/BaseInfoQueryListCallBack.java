/*
 * Receives a list of BaseInfoDTO and, on success, hands the list to the activity it was built with
 * through BaseActivity.setNetData. Failures go to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.BaseInfoDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 基础信息列表查询CallBack
 */
public class BaseInfoQueryListCallBack extends BaseNetLoadCallBack<List<BaseInfoDTO>> {

	/**
	 * Both constructors set this field, and bizSuccess reads it to reach the screen.
	 */
	Activity activity ;
	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param c
	 */
	public BaseInfoQueryListCallBack(Activity activity, Class<?> c) {
		super(activity, c);
		this.activity = activity;
	}

	/**
	 * A Type keeps the element type of List<BaseInfoDTO>, which a Class loses through erasure.
	 */
	public BaseInfoQueryListCallBack(Activity activity, Type type) {
		super(activity, type);
		this.activity = activity;
	}
	@Override
	public void bizSuccessProcess(RPCResult<List<BaseInfoDTO>> result,
			NetResponse<List<BaseInfoDTO>> response) {
		if (result.isSuccess()) {
			this.bizSuccess(result.getData());
		} else {
			result.getMsg();
		}
	}

	/**
	 * The activity must be a BaseActivity, or this cast throws ClassCastException. The list is
	 * handed over as returned, with null passed through.
	 */
	@Override
	public void bizSuccess(List<BaseInfoDTO> t) {
		((BaseActivity)activity).setNetData(t);
	};

	@Override
	public void failure(RPCResult<List<BaseInfoDTO>> result,
			NetResponse<List<BaseInfoDTO>> response) {
		super.failure(result, response);
	}

}
