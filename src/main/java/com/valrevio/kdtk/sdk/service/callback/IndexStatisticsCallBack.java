/*
 * Handles a query returning an IndexStatisticsDTO, passing the payload to bizSuccess only when the
 * RPC result reports success. It extends BaseNetCallBack, and failure goes to the base handler
 * unchanged.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.IndexStatisticsDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class IndexStatisticsCallBack extends BaseNetCallBack<IndexStatisticsDTO> {

  public IndexStatisticsCallBack(Activity activity, Class<?> tClass) {
    super(activity, tClass);
  }

  @Override
  public void bizSuccessProcess(RPCResult<IndexStatisticsDTO> rpcResult, NetResponse<IndexStatisticsDTO> netResponse) {
    if (rpcResult.isSuccess()) {
      bizSuccess(rpcResult.getData());
    } else {
      rpcResult.getMsg();
    }
  }

  @Override
  public void failure(RPCResult<IndexStatisticsDTO> rpcResult, NetResponse<IndexStatisticsDTO> response) {
    super.failure(rpcResult, response);
  }

  /**
   * Empty, so the statistics are discarded unless a subclass or anonymous override handles them.
   */
  @Override
  public void bizSuccess(IndexStatisticsDTO netData) {
  }
}
