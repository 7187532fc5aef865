/*
 * Delivers the FinishExerciseDTO returned by a submit request to the calling BaseActivity through
 * setNetData, but only when the RPC result reports success. The title and message are forwarded to
 * the base class's four-argument constructor.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.FinishExerciseDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/**
 * 练习保存 回调
 */
public class ExamPaperLoadSubmitCallBack extends BaseNetLoadCallBack<FinishExerciseDTO> {

  /**
   * Cast at construction, so the constructor throws ClassCastException for any Activity that is
   * not a BaseActivity.
   */
  private BaseActivity activity;

  public ExamPaperLoadSubmitCallBack(Activity activity, Class<?> tClass, String title, String msg) {
    super(activity, tClass, title, msg);
    this.activity = (BaseActivity) activity;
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
    activity.setNetData(netData);
  }
}
