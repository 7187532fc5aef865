/*
 * Handles the reply to deleting a user attribute, typed as Boolean: a successful result's data is
 * forwarded to bizSuccess and transport failure is handled by the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/** 
 * 删除用户属性信息回调
 */
public class UserAttrDelCallBack extends BaseNetLoadCallBack<Boolean>{
	public UserAttrDelCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
		
	}
	
	@Override
    public void bizSuccessProcess(RPCResult<Boolean> rpcResult,
    		NetResponse<Boolean> netResponse) {
        // isSuccess() alone selects the branch, so a Boolean false with isSuccess() true still
        // goes to bizSuccess, which is empty.
        if(rpcResult.isSuccess()) {//业务上成功
             bizSuccess(rpcResult.getData());
            
        }else {//业务上失败
        	String errMsg = rpcResult.getMsg();
        }
    }
	
	@Override
	public void failure(RPCResult<Boolean> rpcResult,
			NetResponse<Boolean> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	@Override
	public void bizSuccess(Boolean data) {
		
	}
    
}
