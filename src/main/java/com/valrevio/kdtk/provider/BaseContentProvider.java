package com.valrevio.kdtk.provider;

import android.database.sqlite.SQLiteOpenHelper;

import com.valrevio.base.provider.SQLiteProvider;
import com.valrevio.base.provider.TableProvider;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.kdtk.sqlite.entity.BookHistoryEntity;
import com.valrevio.kdtk.sqlite.entity.CircleEntity;

/**
 * The app's content provider over the local database that LocalDbManager keeps. It serves the
 * tables whose entities are read and written through content URIs, each keyed by its "_id"
 * column: book_history (BookHistoryEntity) and circle (CircleEntity). URIs are
 * content://&lt;application package&gt;/&lt;table&gt;[/&lt;_id&gt;]. Subclasses register further
 * tables after calling super.
 */
public class BaseContentProvider extends SQLiteProvider {

	/**
	 * The database of LocalDbManager, which the application sets up at start. The provider's own
	 * tables are registered with it and created when missing, so they exist even if the
	 * application did not list their entities.
	 */
	@Override
	public SQLiteOpenHelper getSqliteHelper() {
		LocalDbManager manager = LocalDbManager.getInstance();
		if (manager == null || manager.getDbHelper() == null) {
			throw new IllegalStateException("LocalDbManager is not set up");
		}
		ensureTables(manager);
		return manager.getDbHelper();
	}

	@Override
	protected void registerTableProviders() {
		registerTableProvider(new TableProvider(this, BookHistoryEntity.TABLE, null, BookHistoryEntity.COLUMN_ID));
		registerTableProvider(new TableProvider(this, CircleEntity.TABLE, null, CircleEntity.COLUMN_ID));
	}

	private boolean tablesEnsured;

	private synchronized void ensureTables(LocalDbManager manager) {
		if (tablesEnsured) {
			return;
		}
		try {
			manager.registerTableEntitys(BookHistoryEntity.class, CircleEntity.class);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		manager.initTableIfNotExist();
		tablesEnsured = true;
	}
}
