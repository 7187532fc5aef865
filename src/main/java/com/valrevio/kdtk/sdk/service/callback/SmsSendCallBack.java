/*
 * Handles the reply to sending an SMS: on business success the BaseType payload is passed to the
 * activity via setNetData, on business failure the server's message is shown as a toast, and
 * transport failure goes to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.ralriro.entity.BaseType;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;

/** 
 * 发送短信时回调函数
 */
public class SmsSendCallBack extends BaseNetLoadCallBack<BaseType>{
    /**
     * Hides the inherited context field; the constructor assigns it so both the toast and the cast
     * in bizSuccess use the Activity passed in.
     */
    Activity context;
	public SmsSendCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
		this.context = context;
	}
	
	@Override
    public void bizSuccessProcess(RPCResult<BaseType> rpcResult,
    		NetResponse<BaseType> netResponse) {
        if(rpcResult.isSuccess()) {//业务上成功
             bizSuccess(rpcResult.getData());
            
        }else {//业务上失败
        	// Unlike the other branches in this package, a business failure here is shown to the
        	// user with the text returned by getMsg().
        	CustomToast.showToast(context, rpcResult.getMsg());
        }
    }
	
	@Override
	public void failure(RPCResult<BaseType> rpcResult,
			NetResponse<BaseType> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	/**
	 * The cast requires the constructor's Activity to be a BaseActivity; any other Activity throws
	 * ClassCastException on success.
	 */
	@Override
	public void bizSuccess(BaseType data) {
	    ((BaseActivity)context).setNetData(data);
	}

}
