package com.valrevio.base.httpcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralriro.tool.MD5Util;
import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.net.IHttpCacheHandler;
import com.valrevio.base.net.NetRequest;
import com.valrevio.base.sqlite.LocalDbManager;

/**
 * The base library's http cache: the answer to a request that asks for caching (_cache=true) is
 * kept in the local table cache_entity, keyed by the action and the request's data, and handed to
 * the callback before the network answers again.
 */
public class DefaultHttpCacheHandler implements IHttpCacheHandler {

	/** Answers are kept for a year unless a time is given. */
	private static final long DEFAULT_KEEP_MILLIS = 365 * 24 * 3600 * 1000L;

	@Override
	public boolean isCache(NetRequest request) {
		return true;
	}

	/**
	 * The action and the "_data" parameter only, so parameters added later (such as _ldv) don't
	 * change the key.
	 */
	@Override
	public String generateCacheKey(NetRequest request) {
		return request.getAction() + "?" + request.getSourceData();
	}

	@Override
	public Object getCacheData(String cacheKey) {
		Cursor cursor = db().rawQuery("select content, expire_time from cache_entity where cache_key = ?",
				new String[] { cacheKey });
		try {
			if (cursor.moveToFirst() && cursor.getLong(1) > System.currentTimeMillis()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public String getCacheDataVersion(Object data) {
		return MD5Util.MD5(SerializableTool.serialize(data));
	}

	/**
	 * No action has a fixed lifetime, so a cached answer is always followed by a fresh request.
	 */
	@Override
	public Long getCacheInvalidTime(String action) {
		return null;
	}

	@Override
	public void putCache(String cacheKey, Object cacheData) {
		putCache(cacheKey, cacheData, System.currentTimeMillis() + DEFAULT_KEEP_MILLIS);
	}

	@Override
	public void putCache(String cacheKey, Object cacheData, Long invalidTime) {
		SQLiteDatabase db = db();
		ContentValues values = new ContentValues();
		values.put("cache_key", cacheKey);
		values.put("content", SerializableTool.serialize(cacheData));
		values.put("expire_time", invalidTime);
		db.beginTransaction();
		try {
			db.delete("cache_entity", "cache_key = ?", new String[] { cacheKey });
			db.insert("cache_entity", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int getPriority() {
		return 0;
	}

	private static SQLiteDatabase db() {
		return LocalDbManager.getInstance().getDbHelper().getWritableDatabase();
	}
}
