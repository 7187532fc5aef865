/*
 * Delivers the FinishExerciseDTO from a successful submit result to a BaseActivity3 through
 * setNetData. It extends BaseNetCallBack, and failure is passed to the base handler unchanged.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.FinishExerciseDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.BaseActivity3;

/**
 * 练习保存回调
 */
public class ExamPaperSubmitCallBack extends BaseNetCallBack<FinishExerciseDTO> {

  /**
   * Cast in the constructor, so the callback can only be built for a BaseActivity3; any other
   * Activity throws ClassCastException.
   */
  private BaseActivity3 activity;

  public ExamPaperSubmitCallBack(Activity activity, Class<?> tClass, String title, String msg) {
    super(activity, tClass);
    this.activity = (BaseActivity3) activity;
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
