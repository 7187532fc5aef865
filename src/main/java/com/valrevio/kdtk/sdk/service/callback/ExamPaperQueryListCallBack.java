/*
 * Delivers a list of exam paper DTOs from a successful RPC result to the screen that issued the
 * request, by casting the inherited context to BaseActivity. Failure is left to the base handler.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class ExamPaperQueryListCallBack extends BaseNetLoadCallBack<List<ExamPaperDTO>> {

	public ExamPaperQueryListCallBack(Activity activity, Class<?> tClass) {
		super(activity, tClass);
	}

	/**
	 * Takes a Type so the parameterized list type can be given to the base class.
	 */
	public ExamPaperQueryListCallBack(Activity context, Type type) {
		super(context, type);
	}

	@Override
	public void bizSuccessProcess(RPCResult<List<ExamPaperDTO>> rpcResult, NetResponse<List<ExamPaperDTO>> netResponse) {
		if (rpcResult.isSuccess()) {
			bizSuccess(rpcResult.getData());
		} else {
			rpcResult.getMsg();
		}
	}

	@Override
	public void failure(RPCResult<List<ExamPaperDTO>> rpcResult, NetResponse<List<ExamPaperDTO>> response) {
		super.failure(rpcResult, response);
	}

	/**
	 * The cast happens on delivery, so a context that is not a BaseActivity throws
	 * ClassCastException only when a successful result arrives.
	 */
	@Override
	public void bizSuccess(List<ExamPaperDTO> netData) {
    ((BaseActivity) context).setNetData(netData);
	}
}
