/*
 * Queries a list of StudyPointDTO and delivers it to a BaseActivity: a successful result's list
 * goes through bizSuccess to the activity's setNetData, failures go to the base class, and the
 * activity is kept in a field set by the constructors.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.StudyPointDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

/** 
 * 查询 StudyPoint列表信息 回调
 */
public class StudyPointQueryListCallBack extends BaseNetLoadCallBack<List<StudyPointDTO>>{
    /**
     * Holds the target screen for bizSuccess; it is null when the Class constructor receives an
     * Activity that is not a BaseActivity.
     */
    BaseActivity activity;
	public StudyPointQueryListCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
		// The instanceof check lets this constructor accept any Activity, but a successful reply
		// only reaches the screen when activity was set here.
		if (context instanceof BaseActivity) {
			this.activity=(BaseActivity)context;
		}
	}
	public StudyPointQueryListCallBack(Activity context, Type tClass) {
		super(context, tClass);
		// Casts without a check, so a non-BaseActivity throws ClassCastException here, at
		// construction rather than on reply.
		this.activity=(BaseActivity)context;
	}
	
	@Override
    public void bizSuccessProcess(RPCResult<List<StudyPointDTO>> rpcResult,
    		NetResponse<List<StudyPointDTO>> netResponse) {
        if(rpcResult.isSuccess()) {//业务上成功
        	 bizSuccess(rpcResult.getData());
            
        }else {//业务上失败
        	String errMsg = rpcResult.getMsg();
        }
    }
	
	@Override
	public void failure(RPCResult<List<StudyPointDTO>> rpcResult,
			NetResponse<List<StudyPointDTO>> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	@Override
	public void bizSuccess(List<StudyPointDTO> data) {
		// Dereferences activity, so a successful reply needs this field to have been set by one of
		// the constructors.
		this.activity.setNetData(data);
	}
    
}
