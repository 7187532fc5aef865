/*
 * Receives a single UserDeadlineDTO from a query: a result flagged as successful has its data
 * passed to bizSuccess, transport failure is delegated to the base class, and the constructor
 * keeps the Activity in a field.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserDeadlineDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/** 
 * 查询 UserDeadline信息 回调
 */
public class UserDeadlineQueryCallBack extends BaseNetLoadCallBack<UserDeadlineDTO>{
    /**
     * Assigned from the constructor argument, so it holds the same Activity given to the base
     * constructor.
     */
    Activity activity;
	public UserDeadlineQueryCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
		this.activity=context;
	}
	
	@Override
    public void bizSuccessProcess(RPCResult<UserDeadlineDTO> rpcResult,
    		NetResponse<UserDeadlineDTO> netResponse) {
        // bizSuccess is empty here, so the UserDeadlineDTO is used only where a subclass overrides
        // it; business failure only reads the message.
        if(rpcResult.isSuccess()) {//业务上成功
             bizSuccess(rpcResult.getData());
            
        }else {//业务上失败
        	String errMsg = rpcResult.getMsg();
        }
    }
	
	@Override
	public void failure(RPCResult<UserDeadlineDTO> rpcResult,
			NetResponse<UserDeadlineDTO> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	@Override
	public void bizSuccess(UserDeadlineDTO data) {
		
	}
    
}
