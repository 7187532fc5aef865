/*
 * Describes one POST call: its action path, form parameters, callback, cache handler, priority and
 * whether its response is handled on the background pool. getRequest builds the full URL from the
 * configured host plus the action, and swaps the host name for an address from the HTTP DNS
 * provider when one is given. getParamStr serializes the parameters for caching and logging, and
 * after its first call setParams is ignored, so parameters must be in place before then. The
 * parameter readers and addParam use the map directly, so setParams must run before any of them.
 */
package com.valrevio.base.net;

import com.android.volley.Request;
import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.httpdns.HttpDnsProvider;
import com.valrevio.base.sdk.RPCConfig;
import com.valrevio.base.sdk.RPCEngine;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * 
 * 网络请求对象
 * 
 * @param <T>
 */
public class NetRequest<T> {
    private static final String TAG = "NetRequest";
    /**
     * 调用的ACTION
     */
    private String action;

    /**
     * 参数表
     */
    private Map<String, String> params;

    /**
     * 回调方法
     */
    private NetCallBack<T> netCalBack;

    /**
     * 保存请求缓冲区
     */
    private IHttpCacheHandler cacheHander;

    /**
     * 请求优先级
     */
    private Request.Priority priority;

    /**
     * 后台线程请求标志
     */
    private boolean isBackgroundRequest = false;

    /**
     * 获取过参数序列化字串后，不允许再修改参数
     */
    private boolean allowedModifiedParam = true;

    /**
     * http dns provider
     */
    private HttpDnsProvider httpDnsProvider;

    public NetRequest(HttpDnsProvider httpDnsProvider) {
        this.httpDnsProvider = httpDnsProvider;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        // Ignored once getParamStr has run, so the serialized string used for caching keeps
        // describing the map in use.
        if (allowedModifiedParam) {
            this.params = params;
        }
    }

    /**
     * Writes into the map that setParams supplied, so the caller's own map changes; params must be
     * set first.
     */
    public void addParam(String key, String val) {
        params.put(key, val);
    }

    public NetCallBack<T> getNetCalBack() {
        return netCalBack;
    }

    public void setNetCalBack(NetCallBack<T> netCalBack) {
        this.netCalBack = netCalBack;
    }

    public IHttpCacheHandler getCacheHander() {
        return cacheHander;
    }

    public void setCacheHander(IHttpCacheHandler cacheHander) {
        this.cacheHander = cacheHander;
    }

    /**
     * 
     * 获取参数序列化字串供缓存使用
     * 
     * @return 序列化字串
     */
    public String getParamStr() {
        // Locks the map against setParams before serializing; YTVolleyRequest's logging and
        // RequestManager's failure store both call this.
        allowedModifiedParam = false;
        return SerializableTool.serialize(params);
    }

    public String getSourceData() {
        return params.get("_data");
    }

    /**
     * 
     * 判断当前是否允许缓存
     * 
     * @return 布尔值
     */
    public boolean isAllowedCache() {
    	// Only the exact string "true" under _cache enables caching; a missing key or "TRUE" does
    	// not.
    	return "true".equals(params.get("_cache"));
    }

    public String getRequest() {
        AppConfig appConfig = BeanManager.getBean(AppConfig.class);
        // The RPC engine's host is used whenever the engine has a config; AppConfig's host only
        // when it has none.
        RPCConfig rpcConfig = ((RPCEngine) BeanManager.getBean(RPCEngine.class)).getConfig();

        String host = null;
        if (rpcConfig != null) {
            host = rpcConfig.getHost();
        } else {
            host = appConfig.getHost();
        }

        if (httpDnsProvider != null) {
            try {
                URL url = new URL(host);
                String realHost = url.getHost();
                String ip = httpDnsProvider.getIpByHostAsync(realHost);
                if (ip != null) {
                    host = host.replaceFirst(realHost, ip);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // The action is appended with no separator, so the host or the action must supply the
        // slash.
        return host + action;
    }

    public Request.Priority getPriority() {
        return priority;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    public boolean isBackgroundRequest() {
        return isBackgroundRequest;
    }

    public void setBackgroundRequest(boolean isBackgroundRequest) {
        this.isBackgroundRequest = isBackgroundRequest;
    }

}
