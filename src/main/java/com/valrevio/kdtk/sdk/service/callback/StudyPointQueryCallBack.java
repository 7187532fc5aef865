/*
 * Queries a single StudyPointDTO and delivers it to the screen: a successful result's data is
 * passed to bizSuccess, which hands it to the activity via setNetData, while failures go to the
 * base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.StudyPointDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/** 
 * 查询 StudyPoint信息 回调
 */
public class StudyPointQueryCallBack extends BaseNetLoadCallBack<StudyPointDTO>{
	public StudyPointQueryCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
	}
	
	@Override
    public void bizSuccessProcess(RPCResult<StudyPointDTO> rpcResult,
    		NetResponse<StudyPointDTO> netResponse) {
        // On business failure the activity receives nothing; only the message is read.
        if(rpcResult.isSuccess()) {//业务上成功
             bizSuccess(rpcResult.getData());
            
        }else {//业务上失败
        	String errMsg = rpcResult.getMsg();
        }
    }
	
	@Override
	public void failure(RPCResult<StudyPointDTO> rpcResult,
			NetResponse<StudyPointDTO> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	/**
	 * Casts the inherited context to BaseActivity, so the constructor must receive a BaseActivity
	 * or a successful reply throws ClassCastException.
	 */
	@Override
	public void bizSuccess(StudyPointDTO data) {
	    ((BaseActivity)this.context).setNetData(data);
	}
    
}
