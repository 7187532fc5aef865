package com.valrevio.base.net;

/**
 * Pluggable request cache. Entries are keyed by generateCacheKey. getCacheData may return a
 * String, which BaseNetCallBack deserializes, or a ready object that is cast directly.
 */
public interface IHttpCacheHandler
{
	
	
	/**
	 * 是否缓存
	 * @param request
	 * @return
	 */
	boolean isCache(NetRequest request);
	
	/**
	 * 生成缓存key
	 * @param request
	 * @return
	 */
	String generateCacheKey(NetRequest request);
	
	/**
	 * 获取缓存数据
	 * @param cacheKey
	 * @return
	 */
	Object getCacheData(String cacheKey);
	
	/**
	 * 获取缓存数据的版本号
	 * @param data
	 * @return
	 */
	String getCacheDataVersion(Object data);
	
	/**
	 * 获取缓存的失效时间
	 * @param action
	 * @return
	 */
	Long getCacheInvalidTime(String action);
	
	/**
	 * 缓存数据
	 * @param cacheKey
	 * @param cacheData
	 */
	void putCache(String cacheKey,Object cacheData);
	
	
	/**
	 * Variant that also takes a per-entry invalidation time.
	 */
	void putCache(String cacheKey,Object cacheData,Long invalidTime);
	
	/**
	 * 获取缓存实现的执行优先级
	 * @return
	 */
	int getPriority();
	
}
