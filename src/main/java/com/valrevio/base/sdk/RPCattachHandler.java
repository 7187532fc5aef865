/*
 * Hook that adds extra entries to a call's ParamMap for a given action.
 */
package com.valrevio.base.sdk;

import com.valrevio.base.net.ParamMap;

/**
 * 附加信息处理器
 */
public interface RPCattachHandler {

    boolean doHandler(String action,ParamMap paramMap);
}
