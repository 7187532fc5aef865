package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ExamAnswerDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Handles a query that returns a list of exam answer DTOs, forwarding the list to bizSuccess on a
 * successful RPC result. bizSuccess is empty, so the list is dropped unless an override handles
 * it.
 */
public class ExamAnswerQueryListCallBack extends BaseNetLoadCallBack<List<ExamAnswerDTO>> {

	public ExamAnswerQueryListCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	/**
	 * Use this constructor with a Type built for the parameterized list, since a plain Class
	 * cannot express the element type.
	 */
	public ExamAnswerQueryListCallBack(Activity activity, Type type) {
		super(activity, type);
	}

	@Override
	public void bizSuccessProcess(RPCResult<List<ExamAnswerDTO>> rpcResult, NetResponse<List<ExamAnswerDTO>> netResponse) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void failure(RPCResult<List<ExamAnswerDTO>> rpcResult, NetResponse<List<ExamAnswerDTO>> response) {
		super.failure(rpcResult, response);
	}

	@Override
	public void bizSuccess(List<ExamAnswerDTO> netData) {
	}
}
