/*
 * Delivers one exam item DTO from a successful RPC result to the requesting activity through
 * setNetData. Delivery happens only when that activity is a BaseActivity, and failure goes to the
 * base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ExamItemDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class ExamItemLoadQueryCallBack extends BaseNetLoadCallBack<ExamItemDTO> {
  /**
   * Keeps its own copy of the constructor's activity, separate from the base class's reference;
   * bizSuccess reads this copy.
   */
  protected Activity activity;

  public ExamItemLoadQueryCallBack(Activity activity, Class<?> tClass) {
    super(activity, tClass);
    this.activity = activity;
  }

  @Override
  public void bizSuccessProcess(RPCResult<ExamItemDTO> rpcResult, NetResponse<ExamItemDTO> netResponse) {
    if (rpcResult.isSuccess()) {
      bizSuccess(rpcResult.getData());
    } else {
      rpcResult.getMsg();
    }
  }

  @Override
  public void failure(RPCResult<ExamItemDTO> rpcResult, NetResponse<ExamItemDTO> response) {
    super.failure(rpcResult, response);
  }

  @Override
  public void bizSuccess(ExamItemDTO netData) {
    // The instanceof test also rejects null, so an activity that is not a BaseActivity gets
    // neither the data nor an exception.
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).setNetData(netData);
    }
  }
}
