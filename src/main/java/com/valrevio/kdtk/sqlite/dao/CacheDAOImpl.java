package com.valrevio.kdtk.sqlite.dao;

import android.database.sqlite.SQLiteDatabase;

import com.ralriro.tool.StringUtil;
import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.beanmanager.SingleBean;
import com.valrevio.base.httpcache.CacheEntity;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.WhereUnit;
import com.valrevio.base.tool.Logger;

import java.util.List;

/**
 * Keeps serialized objects keyed by cache_key, each with an absolute expiry time in millis.
 */
@SingleBean
public class CacheDAOImpl implements CacheDAO {

	/**
	 * put cache to db
	 *
	 * @param key
	 * @param val
	 * @param expireTime in millis, absolute time
	 */
	@Override
	public void putCache(final String key, final Object val, final long expireTime) {
		try {
			String cacheValStr = SerializableTool.serialize(val);
			CacheEntity cacheEntity = new CacheEntity(key, cacheValStr, expireTime);
			// Matching on cache_key makes a second put with the same key overwrite the row instead
			// of adding one.
			AndroidQuery query = new AndroidQuery(new WhereUnit("cache_key", quote(key)));
			LocalDbManager.getInstance().saveOrUpdate(cacheEntity, query);
		} catch (Exception e) {
			Logger.e(getClass().getSimpleName(), "put cache error." + StringUtil.exceptionToString(e));
		}
	}

	/**
	 * put cache to db
	 * use long expire time in fact
	 *
	 * @param key
	 * @param val
	 */
	@Override
	public void putCache(final String key, final Object val) {
		/**
		 * use big number as expire time
		 */
		try {
			String cacheValStr = SerializableTool.serialize(val);
			// 365 * 24 * 3600 = 31,536,000 fits in an int; the trailing 1000L makes the product a
			// long, 31,536,000,000 ms, about one year from now.
			CacheEntity cacheEntity = new CacheEntity(key, cacheValStr, System.currentTimeMillis() + 365 * 24 * 3600 * 1000L);
			AndroidQuery query = new AndroidQuery(new WhereUnit("cache_key", quote(key)));
			LocalDbManager.getInstance().saveOrUpdate(cacheEntity, query);
		} catch (Exception e) {
			Logger.e(getClass().getSimpleName(), "put cache error." + StringUtil.exceptionToString(e));
		}
	}

	@Override
	public String getCache(String key) {
		AndroidQuery query = new AndroidQuery(new WhereUnit("cache_key", quote(key)));
		List<CacheEntity> entities = LocalDbManager.getInstance().querySingleTable(query, CacheEntity.class);
		// Returns null when the key is absent, when more than one row matches, or when the entry has expired.
		return entities != null && entities.size() == 1 && entities.get(0).getExpireTime() > System.currentTimeMillis() ? entities.get(0).getContent() : null;
	}

	@Override
	public void deleteCache(String key) {
		SQLiteDatabase db = LocalDbManager.getInstance().getDbHelper().getWritableDatabase();
		String sql = "delete from cache_entity where cache_key = ?";
		// The key is passed as a bound argument, so it needs no quoting here.
		db.execSQL(sql, new Object[]{key});
	}

	/**
	 * Doubles inner single quotes, so it's becomes 'it''s'; a null key becomes 'null'.
	 */
	private static String quote(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
