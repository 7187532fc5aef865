/*
 * Performs the SQL work for one table behind SQLiteProvider. The provider assigns the table's two
 * match codes via setKey and then forwards each request with the matched code. The all-rows code
 * acts on the whole table, while the single-row code adds a filter on the key column taken from
 * the URI's second path segment. Insert accepts only the all-rows code. Writes notify the
 * resolver, and query cursors watch the request URI.
 */
package com.valrevio.base.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class TableProvider {

	protected SQLiteProvider mProvider;

	protected String mTableName;
	// 如果没有at least one column 需要 null
	protected String mNullColumnHack;
	protected String mKeyColumnName;
	protected int mKeyAll;
	protected int mKeyItem;

	public TableProvider(SQLiteProvider provider, String tableName, String nullColumHack, String keyName) {
		mProvider = provider;
		mTableName = tableName;
		mNullColumnHack = nullColumHack;
		mKeyColumnName = keyName;
	}

	public Context getContext() {
		return mProvider.getContext();
	}

	public String getTableName() {
		return mTableName;
	}

	public void setKey(int keyAll, int keyItem) {
		mKeyAll = keyAll;
		mKeyItem = keyItem;
	}

	/**
	 * Maps the table's codes to directory or item MIME types, and returns null for any other code.
	 */
	public final String getType(int key) {
		if (key == mKeyAll) {
			return "vnd.android.cursor.dir/" + mTableName;
		} else if (key == mKeyItem) {
			return "vnd.android.cursor.item/" + mTableName;
		}
		return null;
	}

	public Uri insert(ContentResolver resolver, int key, Uri url, ContentValues initialValues) {
		if (key != mKeyAll) {
			throw new IllegalArgumentException("Unknown URI " + url);
		}
		// 检查值
		ContentValues values;
		// The caller's values are copied rather than modified. A null argument becomes an empty
		// set, which needs mNullColumnHack for the insert to succeed.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = mProvider.getSqliteHelper().getWritableDatabase();
		long rowId = db.insert(mTableName, mNullColumnHack, values);
		if (rowId > 0) {
			Uri newUri = ContentUris.withAppendedId(url, rowId);
			resolver.notifyChange(newUri, null);
			return newUri;
		}
		throw new SQLException("Failed to insert row into " + mTableName);
	}

	public int delete(ContentResolver resolver, int key, Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mProvider.getSqliteHelper().getWritableDatabase();
		String finalWhere = where == null ? "" : where;
		if (key == mKeyItem) {
			if (!TextUtils.isEmpty(finalWhere)) {
				finalWhere += " and ";
			}
			finalWhere += mKeyColumnName + "=" + url.getPathSegments().get(1);
		} else if (key != mKeyAll) {
			throw new IllegalArgumentException("Unknown URI " + url);
		}
		int count = db.delete(mTableName, finalWhere, whereArgs);
		resolver.notifyChange(url, null);
		return count;
	}

	public int update(ContentResolver resolver, int key, Uri url, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mProvider.getSqliteHelper().getWritableDatabase();
		String finalWhere = where == null ? "" : where;
		if (key == mKeyItem) {
			if (!TextUtils.isEmpty(finalWhere)) {
				finalWhere += " and ";
			}
			// Builds the filter the same way as delete; the # pattern in the matcher ensures the
			// appended segment is digits.
			finalWhere += mKeyColumnName + "=" + url.getPathSegments().get(1);
		} else if (key != mKeyAll) {
			throw new IllegalArgumentException("Unknown URI " + url);
		}
		int count = db.update(mTableName, values, finalWhere, whereArgs);
		resolver.notifyChange(url, null);
		return count;

	}

	public Cursor query(ContentResolver resolver, int key, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mProvider.getSqliteHelper().getWritableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(mTableName);
		if (key == mKeyItem) {
			// appendWhere is combined with the caller's selection by AND, so both filters apply.
			qb.appendWhere(mKeyColumnName + "=" + uri.getPathSegments().get(1));
		} else if (key != mKeyAll) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Binding the cursor to the request URI lets the write methods' notifyChange on that URI
		// refresh it.
		c.setNotificationUri(resolver, uri);
		return c;

	}
}
