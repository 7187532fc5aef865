/*
 * Handles a query that returns one exam answer DTO, handing the payload to bizSuccess when the RPC
 * result reports success. Failure is left to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ExamAnswerDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class ExamAnswerQueryCallBack extends BaseNetLoadCallBack<ExamAnswerDTO> {

	public ExamAnswerQueryCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	/**
	 * Checks isSuccess before reading the data, so bizSuccess only ever sees payloads from results
	 * the server marked successful.
	 */
	@Override
	public void bizSuccessProcess(RPCResult<ExamAnswerDTO> rpcResult, NetResponse<ExamAnswerDTO> netResponse) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void failure(RPCResult<ExamAnswerDTO> rpcResult, NetResponse<ExamAnswerDTO> response) {
		super.failure(rpcResult, response);
	}

	/**
	 * Empty, so the answer is discarded unless an override supplies handling.
	 */
	@Override
	public void bizSuccess(ExamAnswerDTO netData) {
	}
}
