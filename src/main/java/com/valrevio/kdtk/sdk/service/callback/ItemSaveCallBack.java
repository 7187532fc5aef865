package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/** 
 * 保存题目信息回调
 */
public class ItemSaveCallBack extends BaseNetLoadCallBack<Long>{
	public ItemSaveCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
	}
	
	/**
	 * Only a business-level success reaches bizSuccess. The Long from getData is passed on without
	 * a null check.
	 */
	@Override
    public void bizSuccessProcess(RPCResult<Long> rpcResult,
    		NetResponse<Long> netResponse) {
        if(rpcResult.isSuccess()) {//业务上成功
             bizSuccess(rpcResult.getData());
            
        }else {//业务上失败
        	String errMsg = rpcResult.getMsg();
        }
    }
	
	@Override
	public void failure(RPCResult<Long> rpcResult,
			NetResponse<Long> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	/**
	 * Empty. The returned Long is used only if a subclass overrides this.
	 */
	@Override
	public void bizSuccess(Long data) {
		
	}
    
}
