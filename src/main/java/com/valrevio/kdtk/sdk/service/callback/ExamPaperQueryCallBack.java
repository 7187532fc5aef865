/*
 * Delivers one exam paper DTO from a successful RPC result to a BaseActivity. The optional tag
 * decides whether the tagged or untagged setNetData overload receives it, and failure is left to
 * the base handler.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class ExamPaperQueryCallBack extends BaseNetLoadCallBack<ExamPaperDTO> {

    private BaseActivity activity;
    /**
     * Null unless the three-argument constructor is used; bizSuccess relies on this null to choose
     * the untagged overload.
     */
    private String tag;
    public ExamPaperQueryCallBack(Activity activity, Class<?> tClass) {
        super(activity, tClass);
        this.activity = (BaseActivity) activity;
    }

    public ExamPaperQueryCallBack(Activity activity, Class<?> tClass ,String tag) {
        super(activity, tClass);
        this.activity = (BaseActivity) activity;
        this.tag = tag;
    }
  @Override
  public void bizSuccessProcess(RPCResult<ExamPaperDTO> rpcResult, NetResponse<ExamPaperDTO> netResponse) {
    if (rpcResult.isSuccess()) {
      bizSuccess(rpcResult.getData());
    } else {
      rpcResult.getMsg();
    }
  }

  @Override
  public void failure(RPCResult<ExamPaperDTO> rpcResult, NetResponse<ExamPaperDTO> response) {
    super.failure(rpcResult, response);
  }

  @Override
  public void bizSuccess(ExamPaperDTO netData) {
      // Example: built with tag "paper", the DTO goes to setNetData("paper", dto); built without a
      // tag, it goes to setNetData(dto). An empty string is not null, so it takes the tagged path.
      if(tag == null) {
          activity.setNetData(netData);
      }  else {
          activity.setNetData(tag,netData);
      }
  }
}
