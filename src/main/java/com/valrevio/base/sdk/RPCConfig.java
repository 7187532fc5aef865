/*
 * Mutable settings read by RPCEngine when it builds its HTTP service and each request. They cover
 * host, timeout, an optional HTTP DNS provider, global error handlers, fixed extra parameters and
 * a parameter hook. The handler list and parameter map are created on first add, so their getters
 * return null until something is added or set.
 */
package com.valrevio.base.sdk;

import com.valrevio.base.AppConfig;
import com.valrevio.base.net.httpdns.HttpDnsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RPC服务器配置
 */

public class RPCConfig {
	// ======================各个项目应用需要提供的默认设置=========================
	// 服务地址。如: http://api.example:3000
	private String host;

	// 全局错误处理
	private List<IErrorHandler> errorHandlers;

	// 服务器参数
	private Map<String, String> attachParam;

	// 附加参数处理器
	private RPCattachHandler attachHandler;

	// 请求超时设置
	private int netTimeOut;

	/**
	 * May stay null; it is handed unchanged to HttpNetWorkAsynService.
	 */
	private HttpDnsProvider httpDnsProvider;

	/**
	 * The AppConfig.HOST_PROPERTY setting wins over setHost.
	 */
	public String getHost() {
		String setting = AppConfig.getHostSetting();
		// RPCEngine passes the host to its HTTP service only in reInit and addCachHandler, so a
		// later change needs one of those.
		return setting != null ? setting : host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getNetTimeOut() {
		// Defaults to 0 when never set.
		return netTimeOut;
	}

	public void setNetTimeOut(int netTimeOut) {
		this.netTimeOut = netTimeOut;
	}

	public void addErrorHandler(IErrorHandler handler) {
		if (errorHandlers == null) {
			errorHandlers = new ArrayList<IErrorHandler>();
		}

		errorHandlers.add(handler);
	}

	public void addAttachParam(String key, String val) {
		if (this.attachParam == null) {
			attachParam = new HashMap<String, String>();
		}
		// A repeated key replaces the earlier value.
		attachParam.put(key, val);
	}

	public Map<String, String> getAttachParam() {
		return attachParam;
	}

	public void setAttachParam(Map<String, String> attachParam) {
		this.attachParam = attachParam;
	}

	public RPCattachHandler getAttachHandler() {
		return attachHandler;
	}

	public void setAttachHandler(RPCattachHandler attachHandler) {
		this.attachHandler = attachHandler;
	}

	public List<IErrorHandler> getErrorHandlers() {
		return errorHandlers;
	}

	public void setErrorHandlers(List<IErrorHandler> errorHandlers) {
		this.errorHandlers = errorHandlers;
	}

	public HttpDnsProvider getHttpDnsProvider() {
		return httpDnsProvider;
	}

	public void setHttpDnsProvider(HttpDnsProvider httpDnsProvider) {
		this.httpDnsProvider = httpDnsProvider;
	}
}
