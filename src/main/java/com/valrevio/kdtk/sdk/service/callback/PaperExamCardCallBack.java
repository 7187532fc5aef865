/*
 * Fetches an exam card and delivers it to the calling screen: a successful result's
 * PaperExamCradDTO is passed to bizSuccess, which hands it to the activity through setNetData,
 * while failures go to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.PaperExamCradDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/** 
 * 获取做题卡时回调
 */
public class PaperExamCardCallBack extends BaseNetLoadCallBack<PaperExamCradDTO>{
	public PaperExamCardCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
		
	}
	
	/**
	 * The title and message strings are forwarded unchanged to the matching base constructor.
	 */
	public PaperExamCardCallBack(Activity context, Class<?> tClass,String title,String message) {
		super(context, tClass,title, message);
	}
	
	@Override
    public void bizSuccessProcess(RPCResult<PaperExamCradDTO> rpcResult,
    		NetResponse<PaperExamCradDTO> netResponse) {
        // On business failure the card never reaches the activity; only the message is read.
        if(rpcResult.isSuccess()) {//业务上成功
             bizSuccess(rpcResult.getData());
            
        }else {//业务上失败
        	String errMsg = rpcResult.getMsg();
        }
    }
	
	@Override
	public void failure(RPCResult<PaperExamCradDTO> rpcResult,
			NetResponse<PaperExamCradDTO> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	/**
	 * The inherited context is cast to BaseActivity, so the Activity passed to the constructor
	 * must be a BaseActivity or a successful reply throws ClassCastException.
	 */
	@Override
	public void bizSuccess(PaperExamCradDTO data) {
	    ((BaseActivity)context).setNetData(data);
	}
    
}
