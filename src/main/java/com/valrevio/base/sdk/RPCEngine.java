/*
 * Central sender for server calls. It owns one HttpNetWorkAsynService built from the RPCConfig and
 * the cache handlers, and turns each call into a parameter map plus an action path for that
 * service. Construction and reInit sort the handlers by priority and rebuild the service, and
 * addCachHandler also rebuilds it. The callPRCWithHandler overloads wrap an INetDataHandler in a
 * BaseNetCallBack with a reflected response type, then take the same path as callPRC.
 */
package com.valrevio.base.sdk;

import com.android.volley.Request;
import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.HttpNetWorkAsynService;
import com.valrevio.base.net.IHttpCacheHandler;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.ParamMap;
import com.valrevio.base.net.RequestManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 控制统一调用后台rpc的执行者
 */
public class RPCEngine {
	private HttpNetWorkAsynService httpService;
	private RPCConfig config;

	private List<IHttpCacheHandler> cacheHandlers;

	/**
	 * Each class is created through its accessible no-argument constructor. A class that fails to
	 * instantiate is printed and skipped, and a null or empty list leaves cacheHandlers null.
	 */
	public RPCEngine(List<Class<? extends IHttpCacheHandler>> cacheHandlerClasss, RPCConfig config) {
		if (cacheHandlerClasss != null && cacheHandlerClasss.size() > 0) {
			cacheHandlers = new ArrayList<IHttpCacheHandler>();
			for (Class<? extends IHttpCacheHandler> cacheHandler : cacheHandlerClasss) {
				try {
					cacheHandlers.add(cacheHandler.newInstance());
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		reInit(config);
	}

	public RPCEngine(RPCConfig config) {
		this(config, null);
	}

	public RPCEngine(RPCConfig config, List<IHttpCacheHandler> cacheHandler) {
		// Keeps the caller's list itself, so the sort in reInit and later addCachHandler calls
		// change that list.
		cacheHandlers = cacheHandler;
		reInit(config);
	}

	/**
	 * 对更新初始化 需要重新配置BaseURL的需求
	 */
	public void reInit(RPCConfig config) {
		// 再配置的时候重新设置config
		this.config = config;

		// 排序
		if (cacheHandlers != null && cacheHandlers.size() > 1) {
			// Sorts by ascending priority, so the lowest getPriority value comes first; the sort
			// is stable, so equal priorities keep insertion order.
			Collections.sort(cacheHandlers, new Comparator<IHttpCacheHandler>() {
				@Override
				public int compare(final IHttpCacheHandler arg0, final IHttpCacheHandler arg1) {
					int rs = 0;
					if (arg0.getPriority() < arg1.getPriority()) {
						rs = -1;
					} else if (arg0.getPriority() == arg1.getPriority()) {
						rs = 0;
					} else if (arg0.getPriority() > arg1.getPriority()) {
						rs = 1;
					}
					return rs;
				}
			});
		}

		/* 设置对网络基础配置 */
		RequestManager.getInstance().init();
		// Host, timeout and DNS provider are read here, so config changes take effect only after
		// reInit or addCachHandler.
		httpService = new HttpNetWorkAsynService(config.getHost(), config.getNetTimeOut(), cacheHandlers,
				config.getHttpDnsProvider());
	}

	public void addCachHandler(IHttpCacheHandler handler) {
		if (cacheHandlers == null) {
			cacheHandlers = new ArrayList<IHttpCacheHandler>();
		}
		// The handler is appended without re-sorting, so it goes last whatever its priority until
		// reInit runs.
		cacheHandlers.add(handler);
		httpService = new HttpNetWorkAsynService(config.getHost(), config.getNetTimeOut(), cacheHandlers,
				config.getHttpDnsProvider());
	}

	public <T> void callPRC(final String action, Object data, boolean isCache, final Map<String, String> formParam,
			BaseNetCallBack<T> callBack) {
		// Defaults to no priority and a foreground request.
		callPRC(action, data, isCache, formParam, callBack, null, false);
	}

	public <T> void callPRC(final String action, Object data, boolean isCache, final Map<String, String> formParam,
			BaseNetCallBack<T> callBack, Request.Priority priority, boolean isBackgroundReq) {

		// Precedence follows insertion order. _data and _cache go in first, then the config attach
		// params, then formParam, which overrides any of them. Last comes the attach handler,
		// which sees and may edit the whole map. Example: formParam {_cache=false} turns a cached
		// call into an uncached one.
		ParamMap paramMap = generateParamMap(data);
		if (config.getHost().startsWith("http://prepub.")) {
		}
		paramMap.put("_cache", isCache + "");
		// 添加服务器配置参数
		paramMap.putAll(this.config.getAttachParam());
		// 预设请求的数据，可能会重定义上面的值
		if (formParam != null) {
			paramMap.putAll(formParam);
		}

		RPCattachHandler handler = this.config.getAttachHandler();
		if (handler != null) {
			handler.doHandler(action, paramMap);
		}
		if (callBack != null) {
			// Every callback gets the config's global error handlers, or null when none were
			// added.
			callBack.setErrorHandlers(this.config.getErrorHandlers());
		}
		httpService.doRequest(generateURI(action, data), paramMap, callBack, priority, isBackgroundReq);
	}

	@Deprecated
	public <T> void callPRC(final String action, Object data, final Map<String, String> formParam,
			BaseNetCallBack<T> callBack) {
		this.callPRC(action, data, false, formParam, callBack);
	}

	public <T> void callPRCWithHandler(final String action, boolean isCache, Object data,
			final Map<String, String> formParam, INetDataHandler<T> dataHandler) {
		callPRCWithHandler(action, isCache, data, formParam, dataHandler, null, false);
	}

	public <T> void callPRCWithHandler(final String action, boolean isCache, Object data,
			final Map<String, String> formParam, INetDataHandler<T> dataHandler, Request.Priority priority,
			boolean isBackgroundReq) {
		Type type = null;
		BaseNetCallBack<T> callBack = null;
		if (dataHandler != null) {
			// Only interfaces declared by the handler's own class are inspected, and the last
			// parameterized one wins. Example: class H implements INetDataHandler<List<User>>
			// gives List<User>, while a raw or superclass-inherited implementation leaves type
			// null.
			java.lang.reflect.Type[] ifaces = dataHandler.getClass().getGenericInterfaces();
			for (java.lang.reflect.Type type1 : ifaces) {
				if (ParameterizedType.class.isAssignableFrom(type1.getClass())) {
					type = ((ParameterizedType) type1).getActualTypeArguments()[0];
				}
			}
			callBack = new BaseNetCallBack<T>(dataHandler, type);
		}
		callPRC(action, data, isCache, formParam, callBack, priority, isBackgroundReq);
	}

	public <T> void callPRCWithHandler(final String action, boolean isCache, Object data,
			INetDataHandler<T> dataHandler) {
		callPRCWithHandler(action, isCache, data, null, dataHandler);
	}

	public <T> void callPRCWithHandler(final String action, boolean isCache, Object data,
			INetDataHandler<T> dataHandler, Request.Priority priority) {
		callPRCWithHandler(action, isCache, data, null, dataHandler, priority, false);
	}

	public <T> void callPRCWithHandler(final String action, boolean isCache, Object data,
			INetDataHandler<T> dataHandler, Request.Priority priority, boolean isBackgroundReq) {
		callPRCWithHandler(action, isCache, data, null, dataHandler, priority, isBackgroundReq);
	}

	public <T> void callPRC(final String action, Object data, final Map<String, String> formParam,
			Class<?> clazz, INetDataHandler<T> dataHandler) {
		BaseNetCallBack<T> callBack = null;
		if (dataHandler != null) {
			// Uses the supplied class as the response type instead of reflection, and never
			// caches.
			callBack = new BaseNetCallBack<T>(dataHandler, clazz);
		}
		this.callPRC(action, data, false, formParam, callBack);
	}

	protected String generateURI(final String key, final Object dto) {
		// Returns the action unchanged; a subclass may override it to build a different path.
		return key;
	}

	protected ParamMap generateParamMap(Object data) {
		ParamMap paramMap = new ParamMap();
		if (data != null) {
			paramMap.put("_data", SerializableTool.serialize(data));
		}
		return paramMap;
	}

	public HttpNetWorkAsynService getHttpService() {
		return httpService;
	}

	public void setHttpService(HttpNetWorkAsynService httpService) {
		this.httpService = httpService;
	}

	public RPCConfig getConfig() {
		return config;
	}
}
