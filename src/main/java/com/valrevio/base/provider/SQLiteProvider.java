/*
 * Routes content-provider requests to per-table TableProvider objects. Subclasses register tables
 * from onCreate, and each table receives two consecutive match codes: one for all rows and one for
 * a single row by numeric id. Every CRUD call matches the URI, finds the owning TableProvider by
 * code and forwards the code along with the request. Unknown URIs throw in getType, yield null
 * from query and insert, and yield 0 from delete and update. URIs only match when their authority
 * is the application's package name.
 */
package com.valrevio.base.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.SparseArray;

import com.valrevio.base.tool.Logger;

public abstract class SQLiteProvider extends ContentProvider {

	// 请求的解析
	// uri匹配
	private UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Maps each match code to its table; both codes of a table point to the same TableProvider.
	 */
	private final SparseArray<TableProvider> mProviders = new SparseArray<TableProvider>();

	// 指定所有表的共享引用
	public abstract SQLiteOpenHelper getSqliteHelper();

	// 注册所有的表
	protected abstract void registerTableProviders();

	protected void registerTableProvider(TableProvider tp) {
		int ii = 99; // 防止冲突,预留100个
		int count = mProviders.size();
		if (count > 0) {
			ii = mProviders.keyAt(count - 1);
		}
		tp.setKey(ii + 1, ii + 2);
		mProviders.put(ii + 1, tp);
		mProviders.put(ii + 2, tp);
		mMatcher.addURI(getAuthority(getContext()), tp.getTableName(), ii + 1);
		mMatcher.addURI(getAuthority(getContext()), tp.getTableName() + "/#", ii + 2);
		Logger.d("SQliteProvider", "add " + tp.getTableName() + "(" + (ii + 1) + "," + (ii + 2) + ")");
	}

	@Override
	public final boolean onCreate() {
		registerTableProviders();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// NO_MATCH is -1, which is never registered as a key, so tp is null for unrecognised URIs.
		int match = mMatcher.match(uri);
		TableProvider tp = mProviders.get(match, null);
		if (tp == null) {
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return tp.getType(match);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		int match = mMatcher.match(uri);
		TableProvider tp = mProviders.get(match, null);
		if (tp != null) {
			return tp.query(getContext().getContentResolver(), match, uri, projection, selection, selectionArgs,
					sortOrder);
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		int match = mMatcher.match(uri);
		TableProvider tp = mProviders.get(match, null);
		if (tp != null) {
			return tp.insert(getContext().getContentResolver(), match, uri, initialValues);
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int match = mMatcher.match(uri);
		TableProvider tp = mProviders.get(match, null);
		if (tp != null) {
			return tp.delete(getContext().getContentResolver(), match, uri, where, whereArgs);
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int match = mMatcher.match(uri);
		TableProvider tp = mProviders.get(match, null);
		if (tp != null) {
			return tp.update(getContext().getContentResolver(), match, uri, values, where, whereArgs);
		}
		return 0;
	}

	public static String getAuthority(Context context) {
		return context.getApplicationContext().getPackageName();
	}

	public static Uri getBaseContentUri(Context context) {
		return Uri.parse("content://" + getAuthority(context));
	}

}
