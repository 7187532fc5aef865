/*
 * Receives a single UserAttrDTO from a query: bizSuccessProcess forwards the data of a successful
 * result to bizSuccess, and transport failure is passed to the base class unchanged.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserAttrDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/** 
 * 查询 UserAttr信息 回调
 */
public class UserAttrQueryCallBack extends BaseNetLoadCallBack<UserAttrDTO>{
	public UserAttrQueryCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
		
	}
	
	@Override
    public void bizSuccessProcess(RPCResult<UserAttrDTO> rpcResult,
    		NetResponse<UserAttrDTO> netResponse) {
        // bizSuccess has an empty body here, so the UserAttrDTO is used only where a subclass
        // overrides it; a business failure only reads the message.
        if(rpcResult.isSuccess()) {//业务上成功
             bizSuccess(rpcResult.getData());
            
        }else {//业务上失败
        	String errMsg = rpcResult.getMsg();
        }
    }
	
	@Override
	public void failure(RPCResult<UserAttrDTO> rpcResult,
			NetResponse<UserAttrDTO> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	@Override
	public void bizSuccess(UserAttrDTO data) {
		
	}
    
}
