/*
 * Delivers a list of exam item DTOs from a successful RPC result to the BaseActivity that created
 * the callback. Failure is left to the base handler.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ExamItemDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class ExamItemQueryListCallBack extends BaseNetLoadCallBack<List<ExamItemDTO>> {
  /**
   * Cast in both constructors, so an Activity that is not a BaseActivity throws ClassCastException
   * when the callback is built rather than when data arrives.
   */
  BaseActivity activity;

  public ExamItemQueryListCallBack(Activity activity, Class<?> tClass) {
    super(activity, tClass);
    this.activity = (BaseActivity) activity;
  }

  /**
   * Takes a Type so the base class can be told the parameterized list type, which a Class cannot
   * express.
   */
  public ExamItemQueryListCallBack(Activity activity, Type type) {
    super(activity, type);
    this.activity = (BaseActivity) activity;
  }

  @Override
  public void bizSuccessProcess(RPCResult<List<ExamItemDTO>> rpcResult, NetResponse<List<ExamItemDTO>> netResponse) {
    if (rpcResult.isSuccess()) {
      bizSuccess(rpcResult.getData());
    } else {
      rpcResult.getMsg();
    }
  }

  @Override
  public void failure(RPCResult<List<ExamItemDTO>> rpcResult, NetResponse<List<ExamItemDTO>> response) {
    super.failure(rpcResult, response);
  }

  @Override
  public void bizSuccess(List<ExamItemDTO> netData) {
    activity.setNetData(netData);
  }
}
