/*
 * Delivers a single exam item DTO from a successful RPC result to a BaseActivity through the
 * two-argument setNetData, passing the tag given at construction alongside the data. It extends
 * BaseNetCallBack rather than the loading variant used by most neighbouring callbacks. Failure is
 * passed to the base handler unchanged.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ExamItemDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class ExamItemQueryCallBack extends BaseNetCallBack<ExamItemDTO> {
	protected Activity activity;
	/**
	 * Stays null when either of the first two constructors is used, and that null is still passed
	 * to setNetData in bizSuccess.
	 */
	private String tag;

	public ExamItemQueryCallBack(Activity activity, Class<?> tClass, boolean isRunUITHread) {
		super(activity, tClass);
		this.activity = activity;
	}

	public ExamItemQueryCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
		this.activity = activity;
	}

    /**
     * 带tag的
     * @param activity
     * @param tClass
     * @param tag
     */
    public ExamItemQueryCallBack(Activity activity, Class<?> tClass , String tag) {
        super(activity, tClass);
        this.activity = activity;
        this.tag = tag;
    }

	@Override
	public void bizSuccessProcess(RPCResult<ExamItemDTO> rpcResult, NetResponse<ExamItemDTO> netResponse) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void failure(RPCResult<ExamItemDTO> rpcResult, NetResponse<ExamItemDTO> response) {
		super.failure(rpcResult, response);
	}

	@Override
	public void bizSuccess(ExamItemDTO netData) {
		// If the activity is null or not a BaseActivity, nothing is delivered and no exception is
		// raised.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).setNetData(tag,netData);
		}
	}
}
