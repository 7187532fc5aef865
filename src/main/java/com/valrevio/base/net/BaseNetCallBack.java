/*
 * Turns a network response into an RPCResult and sends it down a success path or a failure path,
 * reading the cache before the request and writing it afterwards. preExecute runs first. On a
 * cache hit it posts the cached data to bizSuccess, sends the cache version along with the
 * request, and can return false so the request is not sent. doCallBack builds the result later and
 * runs the handlers directly for background requests, or posts them to the main looper otherwise.
 * failure tells the data handler first, then the first error handler whose code matches.
 */
package com.valrevio.base.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ralriro.tool.StringUtil;
import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.sdk.IErrorHandler;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

public class BaseNetCallBack<T> implements NetCallBack<T> {
	private Class<?> tClass;
	private Type type;
	/**
	 * Bound to the main looper, so every handler for a request that is not a background request
	 * runs on the UI thread whatever thread delivered the response.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public Activity context;

	private INetDataHandler<T> handler;
	
	private List<IErrorHandler> errorHandlers;
	
	public BaseNetCallBack()
	{

	}
	

	public BaseNetCallBack(Activity context, Type type) {
		this.context = context;
		this.type = type;
	}
	

	public BaseNetCallBack(INetDataHandler<T> handler, Class<?> tClass) {
		this.handler = handler;
		this.tClass = tClass;
	}
	public BaseNetCallBack(INetDataHandler<T> handler, Type type) {
		this.handler = handler;
		this.type = type;
	}



	public BaseNetCallBack(Activity context, Class<?> tClass) {
		this.context = context;
		this.tClass = tClass;
	}
	


	public List<IErrorHandler> getErrorHandlers() {
		return errorHandlers;
	}

	public void setErrorHandlers(List<IErrorHandler> errorHandlers) {
		this.errorHandlers = errorHandlers;
	}



	@Override
	public void doCallBack(final NetResponse<T> response) {

		// 类型选择
		RPCResult<T> result = null;
		// type wins over tClass when both are set, so list-typed callbacks are parsed with the
		// generic Type.
		if (type != null) {

			result = new RPCResult<T>(response, type);
		} else {
			result = new RPCResult<T>(response, tClass);
		}
		boolean isBackgroundReq = false;
		// A null response leaves isBackgroundReq false, so any later callback is posted to the
		// main thread.
		if (response != null && response.getRequest().isBackgroundRequest()) {
			isBackgroundReq = true;
		}

		// There are three outcomes. A network error always fails. A business success delivers data
		// and caches it unless the cache is already current. A business failure fails only if
		// treateSessionInvalid allows it and the body is not blank.
		if (!result.isNetWorkError()) {
			if (result.isSuccess()) {
				// 若返回缓存最新数据则不进行回调
				if (!result.isCacheIsNew()) {
					//若是后台请求，则不进入主线程
					if (isBackgroundReq)
					{
						// Background requests run the success handler on the calling thread, with
						// no hop to the main looper.
						bizSuccessProcess(result, response);
					}
					else
					{
						// result is assigned twice, so it is not effectively final; this final
						// copy lets the anonymous Runnable capture it.
						final RPCResult<T> result1 = result;
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								bizSuccessProcess(result1, response);
							}
						});
					}

					// 将返回数据写入缓存
					NetRequest<T> request = result.getNetResponse().getRequest();
					// The write runs on the callback thread right after the post is queued, so for
					// UI requests it does not wait for the posted handler to run.
					IHttpCacheHandler cacheHandler = result.getNetResponse()
							.getRequest().getCacheHander();
					if (cacheHandler != null) {
						cacheHandler.putCache(
								cacheHandler.generateCacheKey(request),
								result.getData());
					}
				}
			} else {

				// This is a hook. A false return drops the failure before any failure callback or
				// error handler runs.
				boolean cont = treateSessionInvalid(result, response);
				if (cont) {
					// A failure with a blank body produces no callback at all.
					if (StringUtil.isNotBlank(response.getResponseBody())) {

						if (isBackgroundReq)
						{
							failure(result, response);
						}
						else{
							final RPCResult<T> result1 = result;
							mainHandler.post(new Runnable() {

								@Override
								public void run() {
									failure(result1, response);
								}
							});
						}
					}
				}

			}
		} else {
			if (isBackgroundReq)
			{
				failure(result, response);
			}
			else{
				final RPCResult<T> result1 = result;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						failure(result1, response);
					}
				});
			}
		}
	}

	/**
	 * 处理session无效，返回true表示需要继续处理，false则是不进行后续处理
	 * 
	 * @param result
	 * @param response
	 * @return
	 */
	public boolean treateSessionInvalid(RPCResult<T> result,
			NetResponse<T> response) {

		// By default every business failure goes on to failure().
		return true;
	}

	@Override
	public boolean preExecute(NetRequest<T> request) {
		boolean result = true;
		// With no cache handler, preExecute always returns true and the request is sent.
		IHttpCacheHandler cacheHander = request.getCacheHander();
		if (cacheHander != null) {
			final T t = genTFromCache(cacheHander, request);
			if (t != null) {
				//若缓存成功，上报缓存的版本号
				
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						// The cached data reaches the handler before the network reply. If the
						// request is still sent and returns fresh data, bizSuccess fires a second
						// time.
						bizSuccess(t);
					}
				});
				
				String verion = cacheHander.getCacheDataVersion(t);
				// The cached data's version is sent as the _ldv parameter on the same request.
				request.addParam("_ldv", verion);
	
				
				// 判断是否需要重新请求
				if (cacheHander
						.getCacheInvalidTime(request.getAction()) != null) {
					// A non-null invalid time for this action means the cached copy is enough and
					// the network request is skipped. A null time sends the request anyway.
					result = false;
				}

			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private T genTFromCache(IHttpCacheHandler cacheHandler,
			NetRequest<T> request) {

		T data = null;
		// This uses the same generateCacheKey that doCallBack uses when writing, so reads and
		// writes for a request use the same key.
		Object obj = cacheHandler.getCacheData(cacheHandler.generateCacheKey(request));
		if (obj != null) {
			// 字符串形式的缓存需要反序列化
			if (obj instanceof String) {

				// A String cache entry is deserialized as one object when tClass is set, otherwise
				// as a list using type; here tClass is checked first. If both are null, data stays
				// null and the entry counts as a miss.
				if (tClass != null) {

					data = SerializableTool.deserialize(obj.toString(), tClass);
				} else if (type != null) {
					data = SerializableTool.deserializeList(obj.toString(),
							type);
				}
			} else {
				// Any object that is not a String is cast unchecked, so a type mismatch only shows
				// up where T is used.
				data = (T) obj;
			}
		}
		return data;
	}

	public Class<?> getDataClass() {
		return tClass;
	}

	public Type getDataType() {
		return type;
	}

	/**
	 * Without an INetDataHandler this does nothing, so subclasses override it to receive data.
	 */
	public void bizSuccess(T t) {
		if (handler != null)
		{
			handler.bizSuccess(t);
		}
	}


	public void bizSuccessProcess(RPCResult<T> result, NetResponse<T> response) {
		if (result.isSuccess()) {
			bizSuccess(result.getData());
		}

	}

	public void failure(RPCResult<T> result, NetResponse<T> response) {
		// The result's message is copied onto the response before any handler sees it.
		response.setMsg(result.getMsg());
		if (this.handler != null) {
			this.handler.bizFail(result, response);
		}
		
		// Error code 0 skips the error handlers. Otherwise only the first handler whose
		// getErrorCode matches runs, and bizFail has already been called whatever it returned.
		if (result.getErrorCode() != 0) {
			
			if (errorHandlers != null && errorHandlers.size() > 0) {
				boolean isHandled = false;
				for (IErrorHandler errorHandler : errorHandlers) {
					
					if (errorHandler.getErrorCode() == result.getErrorCode()) {

						isHandled = true;
						errorHandler.doHandle(result);
						break;
					}
					
				}
				
				if (isHandled) {
					return;
				}
				
			}
			
			
			
		}

	}

}
