/*
 * Delivers a FinishExerciseDTO from a successful RPC result to the BaseActivity held in the
 * inherited context. A non-empty tag selects the tagged setNetData overload, and failure is left
 * to the base handler.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.FinishExerciseDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class FinishExerciseQueryCallBack extends BaseNetLoadCallBack<FinishExerciseDTO> {

    /**
     * Defaults to the empty string, which bizSuccess treats as no tag. A tag passed to the
     * three-argument constructor must not be null, or tag.equals throws NullPointerException on
     * delivery.
     */
    private String tag = "";
	public FinishExerciseQueryCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

    public FinishExerciseQueryCallBack(Activity activity, Class<?> tClass , String tag) {
        super(activity, tClass);
        this.tag = tag;
    }
	@Override
	public void bizSuccessProcess(RPCResult<FinishExerciseDTO> rpcResult, NetResponse<FinishExerciseDTO> netResponse) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void failure(RPCResult<FinishExerciseDTO> rpcResult, NetResponse<FinishExerciseDTO> response) {
		super.failure(rpcResult, response);
	}

	@Override
	public void bizSuccess(FinishExerciseDTO netData) {
        // Example: with tag "summary" the DTO goes to setNetData("summary", dto); with the default
        // "" it goes to setNetData(dto). Both branches cast the context to BaseActivity when the
        // data arrives.
        if(!tag.equals("")){
            ((BaseActivity) context).setNetData(tag,netData);
        }else{
            ((BaseActivity) context).setNetData(netData);
        }
	}
}
