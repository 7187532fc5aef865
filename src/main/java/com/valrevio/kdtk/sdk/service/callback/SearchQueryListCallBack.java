/*
 * Handles a search that returns a list of SearchResultDTO: a result flagged as successful has its
 * list passed to bizSuccess, transport failure goes to the base class, and one constructor also
 * keeps the Activity in a field.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.SearchResultDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

/** 
 * 自定义回调处理类
 */
public class SearchQueryListCallBack extends BaseNetLoadCallBack<List<SearchResultDTO>> {
	/**
	 * Set only by the Type constructor; when the Class constructor is used this stays null.
	 */
	Activity activity ;
	public SearchQueryListCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
	}
	
	/**
	 * This overload accepts a parameterized Type such as List<SearchResultDTO>, which a Class
	 * object cannot describe.
	 */
	public SearchQueryListCallBack(Activity context, Type tClass) {
		super(context, tClass);
     this.activity = context;
	}
	
	
	@Override
    public void bizSuccessProcess(RPCResult<List<SearchResultDTO>> rpcResult,
            NetResponse<List<SearchResultDTO>> netResponse) {
        
        // The branch depends only on isSuccess(), so a successful result with an empty list still
        // reaches bizSuccess, whose body here is empty.
        if(rpcResult.isSuccess()) {//业务上成功
             bizSuccess(rpcResult.getData());
            
            
        }else {//业务上失败
        	String errMsg = rpcResult.getMsg();
        }
    
    }
	
	@Override
	public void failure(RPCResult<List<SearchResultDTO>> rpcResult,
			NetResponse<List<SearchResultDTO>> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	@Override
	public void bizSuccess(List<SearchResultDTO> data) {
		
	}
    
    
}
