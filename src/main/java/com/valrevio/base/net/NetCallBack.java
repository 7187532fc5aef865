package com.valrevio.base.net;

/**
 * If preExecute returns false, no request is sent and doCallBack never runs.
 */
public interface NetCallBack<T> {

	/**
	 * @description 是否继续请求网络动作
	 * 
	 * @param request
	 *            网络请求信息
	 * @return 是否执行
	 */
	boolean preExecute(NetRequest<T> request);

	/**
	 * @param response
	 *            Volley封装返回数据
	 */
	abstract void doCallBack(NetResponse<T> response);
	
	
}
