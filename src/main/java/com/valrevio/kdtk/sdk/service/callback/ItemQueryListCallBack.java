/*
 * Handles a query that returns a list of ItemDTO: a successful result's list goes to bizSuccess,
 * failures go to the base class, and two constructors let the expected payload be described by a
 * Class or a Type.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ItemDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

/** 
 * 查询 Item列表信息 回调
 */
public class ItemQueryListCallBack extends BaseNetLoadCallBack<List<ItemDTO>>{
	public ItemQueryListCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
		
	}
	/**
	 * A Class object cannot carry a type argument, so this overload lets a caller pass a
	 * parameterized Type describing List<ItemDTO> to the base class.
	 */
	public ItemQueryListCallBack(Activity context, Type tClass) {
		super(context, tClass);
	}
	
	@Override
    public void bizSuccessProcess(RPCResult<List<ItemDTO>> rpcResult,
    		NetResponse<List<ItemDTO>> netResponse) {
        // The list reaches bizSuccess only when isSuccess() is true; bizSuccess is empty here, so
        // overriding it is the way to use the items.
        if(rpcResult.isSuccess()) {//业务上成功
        	 bizSuccess(rpcResult.getData());
            
        }else {//业务上失败
        	String errMsg = rpcResult.getMsg();
        }
    }
	
	@Override
	public void failure(RPCResult<List<ItemDTO>> rpcResult,
			NetResponse<List<ItemDTO>> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	@Override
	public void bizSuccess(List<ItemDTO> data) {
		
	}
    
}
