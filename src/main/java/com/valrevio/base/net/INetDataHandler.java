package com.valrevio.base.net;

import com.valrevio.base.sdk.RPCResult;

/**
 * 数据处理回调
 * @param <T>
 */
public interface INetDataHandler<T> {
	
	
	/**
	 * 业务成功回调
	 * 
	 * @param t
	 *            返回的数据
	 */
	 void bizSuccess(T t);
	
	/**
	 * 业务失败回调
	 * @param result 业务回调结果 含失败信息 
	 * @param response 网络返回信息
	 * @return 此方法是否已经处理失败
	 */
	 boolean bizFail(RPCResult<T> result, NetResponse<T> response);
	
}
