/*
 * Fetches a solution for the exercise screen: on business success the SolutionDTO and the stored
 * tag are passed together to ExerciseActivity.setNetData, and transport failure goes to the base
 * class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.SolutionDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.exam.activity.ExerciseActivity;

/** 
 * 获取解析时回调 
 */
public class SolutionQueryCallBack extends BaseNetCallBack<SolutionDTO>{
    /**
     * Set only by the three-argument constructor and sent back with the data in bizSuccess; with
     * the two-argument constructor the activity receives null as the tag.
     */
    private String tag;
	public SolutionQueryCallBack(Activity context, Class<?> tClass) {
		super(context, tClass);
		
	}
	public SolutionQueryCallBack(Activity context, Class<?> tClass,String tag) {
		super(context, tClass);
		this.tag=tag;
		
	}
	
	
	@Override
    public void bizSuccessProcess(RPCResult<SolutionDTO> rpcResult,
            NetResponse<SolutionDTO> netResponse) {
        
        // Only a result whose isSuccess() is true reaches the activity; otherwise the message is
        // read and the method returns.
        if(rpcResult.isSuccess()) {//业务上成功
             bizSuccess(rpcResult.getData());
            
            
        }else {//业务上失败
        	String errMsg = rpcResult.getMsg();
        }
    
    }
	
	@Override
	public void failure(RPCResult<SolutionDTO> rpcResult,
			NetResponse<SolutionDTO> netResponse) {
		super.failure(rpcResult, netResponse);
	}
	
	/**
	 * The inherited context must be an ExerciseActivity, since it is cast to that type before
	 * setNetData(tag, data) is called.
	 */
	@Override
	public void bizSuccess(SolutionDTO data) {
		((ExerciseActivity)context).setNetData(tag,data);
	}
    
    
}
