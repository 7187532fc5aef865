package com.valrevio.kdtk.sqlite.dao;

public interface CacheDAO {

	/**
	 * put cache to db
	 *
	 * @param key
	 * @param val
	 * @param expireTime in millis, absolute time
	 */
	public void putCache(final String key, final Object val, final long expireTime);

	/**
	 * put cache to db
	 * use long expire time in fact
	 *
	 * @param key
	 * @param val
	 */
	public void putCache(final String key, final Object val);

	/**
	 * Returns the cached content for the key, or null when there is none.
	 */
	public Object getCache(String key);

	public void deleteCache(String key);
}
