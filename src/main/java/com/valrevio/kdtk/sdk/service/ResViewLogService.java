/*
 * Uploads a batch of resource view logs in one request, and keeps an isAdding flag that callers
 * can read and set around that upload.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.diagnosis.model.ResourceViewLog;

/**
 * 资源浏览记录上报接口
 *    
 */
public class ResViewLogService extends BaseRPCService {

  private static final String SERVICE_PATH = "/resviewlogservice/";
  
  private static final String INTERFACE_ADD_LOG = SERVICE_PATH + "adds.do";

  //是否正在批量上报用户对资源的浏览记录
  private boolean isAdding = false;

  public ResViewLogService() {
    super();
  }

  public ResViewLogService(RPCEngine engine) {
    super(engine);
  }

  /**
   * 记录用户对资源的浏览记录
   * 
   * @param resViewLogs
   * @param result
   */
  public void adds(ResourceViewLog[] resViewLogs, INetDataHandler<BaseType> result) {
    // The array is sent as the parameter object with caching off. This method never touches
    // isAdding, so a caller that wants the flag to show an upload in progress sets it before the
    // call and clears it afterwards.
    engine.callPRCWithHandler(INTERFACE_ADD_LOG, false, resViewLogs, result);
  }

  public boolean isAdding() {
    return isAdding;
  }

  public void setAdding(boolean isAdding) {
    this.isAdding = isAdding;
  }
}
