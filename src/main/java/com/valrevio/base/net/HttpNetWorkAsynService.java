/*
 * Builds a NetRequest for each call and hands it to a background task that asks the callback
 * whether it should be sent. doRequest sets priority, background flag, action, params and
 * callback, then attaches the first cache handler in list order whose isCache accepts the request.
 * The task runs preExecute off the main thread and, only when it returns true, wraps the request
 * in a YTVolleyRequest and queues it with RequestManager.
 */
package com.valrevio.base.net;

import android.os.AsyncTask;

import com.android.volley.Request;
import com.valrevio.base.net.httpdns.HttpDnsProvider;

import java.util.List;

public class HttpNetWorkAsynService {
	private HttpNetWorkService httpNetWorkService;
	
	private HttpDnsProvider httpDnsProvider;
	

	/**
	 * List order alone decides which handler is chosen; this class does not sort the list by
	 * getPriority.
	 */
	private List<IHttpCacheHandler> cacheHandlers;

	public HttpNetWorkAsynService(String apiHost, int timeoutMs,List<IHttpCacheHandler> cacheHandlers,HttpDnsProvider httpDnsProvider) {
		super();
		this.cacheHandlers = cacheHandlers;
		// Built from host and timeout and exposed through the getter; doRequest does not go
		// through it.
		httpNetWorkService = new HttpNetWorkService(apiHost, timeoutMs);
		this.httpDnsProvider=httpDnsProvider;
	}

	/**
	 * 发送请求
	 * 
	 * @param action
	 *            服务器action
	 * @param params
	 *            参数
	 * @param netCalBack
	 *            请求回调
	 * @param priority
	 *            优先级
	 * @param isBackgroundReq
	 *            是否为后台请求true 静默请求方式
	 */
	public <G> void doRequest(String action, ParamMap params,
			NetCallBack<G> netCalBack, Request.Priority priority,
			boolean isBackgroundReq) {

		NetRequest<G> realRequest = new NetRequest<G>(this.httpDnsProvider);
		realRequest.setPriority(priority);
		realRequest.setBackgroundRequest(isBackgroundReq);
		realRequest.setAction(action);
		// params must not be null, since getData is called on it here.
		realRequest.setParams(params.getData());
		realRequest.setNetCalBack(netCalBack);
		// Cache lookup happens only when the request allows caching and at least one handler is
		// registered.
		if (realRequest.isAllowedCache() && cacheHandlers != null
				&& cacheHandlers.size() > 0) {
			for (IHttpCacheHandler cacheHandler : cacheHandlers) {

				if (cacheHandler.isCache(realRequest)) {
					realRequest.setCacheHander(cacheHandler);
					// Only the first matching handler is attached.
					break;
				}
			}

		}
		// Returns at once; the cache check and queueing happen on an AsyncTask thread.
		new PreExecuteAsyncTask(realRequest).execute();

	}
	

	public HttpNetWorkService getHttpNetWorkService() {
		return httpNetWorkService;
	}

	class PreExecuteAsyncTask extends AsyncTask {

		private NetRequest netRequest;

		public PreExecuteAsyncTask(NetRequest netRequest) {
			this.netRequest = netRequest;
		}

		@Override
		protected Object doInBackground(Object... params) {
			NetCallBack netCallBack = netRequest.getNetCalBack();
			if (netCallBack != null) {

				// A false return, such as a usable cache entry, means nothing is sent and no
				// further callback comes from the network.
				boolean isRequestIntence = netCallBack
						.preExecute(netRequest);
				if (isRequestIntence) {
					YTVolleyRequest baseRequest = new YTVolleyRequest(
							netRequest, netCallBack);

					RequestManager.getInstance().addRequest(baseRequest);
				}
			}
			return null;
		}

	}
}
