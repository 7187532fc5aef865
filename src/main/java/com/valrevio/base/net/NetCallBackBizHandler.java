package com.valrevio.base.net;

import com.valrevio.base.sdk.RPCResult;

/**
 * The no-argument handleFail() decides whether handleFail(result, response) replaces
 * NetCallBackHandle's default failure handling.
 */
public interface NetCallBackBizHandler {
	
	
	/**
	 * 业务成功回调
	 * 
	 * @param netActionTag 接口标志
	 * @param t
	 *            返回的数据
	 */
	 void handleSuccess(String netActionTag, Object t);
	 
	 
		
		/**
		 * 是否由此处理业务失败
		 * @return true 则调用handleFail(result, response)处理失败
		 */
		 boolean handleFail();
	 
	/**
	 * 业务失败回调
	 * @param result 业务回调结果 含失败信息 
	 * @param response 网络返回信息
	 */
	 void handleFail(RPCResult result, NetResponse response);
}
