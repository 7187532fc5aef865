/*
 * Handles a list of NoticeDTO: bizSuccessProcess forwards the list of a successful result to
 * bizSuccess, transport failure goes to the base class, and one constructor also records a tag
 * string.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.NoticeDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

/** 
 * 自定义回调处理类
 */
public class NoticeQueryListCallBack extends BaseNetCallBack<List<NoticeDTO>> {
	/**
	 * Assigned only by the three-argument constructor; the two-argument constructor leaves it
	 * null.
	 */
	private String tag;
	public NoticeQueryListCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
	}
	
	/**
	 * Takes a Type so the payload can be described as List<NoticeDTO>, which a Class object cannot
	 * express.
	 */
	public NoticeQueryListCallBack(Activity context, Type tClass,String tag) {
		super(context, tClass);
		this.tag=tag;
	}
	
	@Override
    public void bizSuccessProcess(RPCResult<List<NoticeDTO>> rpcResult,
            NetResponse<List<NoticeDTO>> netResponse) {
        
        // A result with isSuccess() false never reaches bizSuccess, and bizSuccess is empty here,
        // so the notices are used only by an overriding subclass.
        if(rpcResult.isSuccess()) {//业务上成功
             bizSuccess(rpcResult.getData());
            
        }else {//业务上失败
        	String errMsg = rpcResult.getMsg();
        }
    
    }
	
	@Override
	public void failure(RPCResult<List<NoticeDTO>> rpcResult,
			NetResponse<List<NoticeDTO>> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	@Override
	public void bizSuccess(List<NoticeDTO> data) {
		
	}
    
    
}
