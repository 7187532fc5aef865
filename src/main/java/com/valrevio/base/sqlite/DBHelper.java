/*
 * Wraps SQLiteOpenHelper as a process-wide singleton that creates and upgrades tables from the
 * TableSchema list held by the LocalDbManager singleton. onCreate runs each schema's create
 * statement. When the version rises, onUpgrade runs upgradeWithoutDataChanged, which executes the
 * per-table upgrade statements inside one transaction. saveOrUpdate chooses update or insert by
 * first querying with the given where clause, and getVal and convert2Map read cursor rows as
 * strings. LocalDbManager must exist and hold its schemas before the helper first opens a
 * database, because both the create path and the upgrade path read the schemas from it.
 */
package com.valrevio.base.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralriro.tool.StringUtil;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class DBHelper extends SQLiteOpenHelper{

	private Context context;
	/**
	 * The single shared helper, set once by getInstance and never replaced.
	 */
	private static DBHelper instance;
	/**
	 * Schema list copied from LocalDbManager, either by onCreate or on demand by the upgrade path.
	 */
	private List<TableSchema> tableSchemas =null;
	/**
	 * Set on the first getReadableDatabase call, so the temp-directory setup is tried only once,
	 * even if that try fails.
	 */
	private boolean mainTmpDirSet;
	
	private DBHelper(String name, Context context, int version) {
		super(context, name, null, version);
		this.context = context;
	}
	
	/**
	 * Double-checked lazy creation: the first caller's name and version fix the database, and
	 * later calls get the same helper whatever they pass.
	 */
	public static DBHelper getInstance(Context context, String dbName, int version){
		if(instance == null){
			synchronized (DBHelper.class) {
				if(instance == null){
					instance = new DBHelper(dbName, context, version);
				}
			}
		}
		return instance;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades only when the stored version is lower. Any exception from the upgrade is caught
		// here, after upgradeWithoutDataChanged has already logged it and shown a toast.
		if(newVersion > oldVersion){
			try {
				upgradeWithoutDataChanged(db, oldVersion, newVersion);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Reads the registered schemas on every call, and creates no tables if there are none.
		// Each statement is 'create table if not exists', so calling this again, as
		// LocalDbManager.initTableIfNotExist does, leaves existing tables untouched.
		tableSchemas = LocalDbManager.getInstance().getTableSchemas();
		if(tableSchemas != null){
			for (TableSchema tableSchema : tableSchemas) {
				Logger.d(getClass().getSimpleName(), "createsql:"+tableSchema.getCreateTableSchema());
				db.execSQL(tableSchema.getCreateTableSchema());
			}
		}
	}
	
	private void upgradeWithoutDataChanged(SQLiteDatabase db, int oldVersion, int newVersion) throws Exception{
		if(null == tableSchemas)
			tableSchemas = LocalDbManager.getInstance().getTableSchemas();
		try{
			// One transaction covers all tables. If any statement throws, setTransactionSuccessful
			// is never reached, so none of this pass's changes are committed.
			db.beginTransaction();
			for (TableSchema tableSchema : tableSchemas) {
				// Only tables declared newer than the stored version are touched: with a stored
				// version of 2, a table at version 3 runs its statements and a table at version 2
				// is skipped.
				if(tableSchema.getVersion() > oldVersion){
					Logger.e(getClass().getSimpleName(), "upgrade "+tableSchema.getTableName()+"...");
					List<String> schemas = tableSchema.upgradeSchemas(oldVersion);
					if(schemas != null && schemas.size() > 0){
						for (String schema : schemas) {
							// Blank entries are skipped, such as the empty copy statement that
							// TableSchema produces when no old columns exist.
							if(StringUtil.isNotBlank(schema)){
								Logger.e(getClass().getSimpleName(), schema);
								db.execSQL(schema);
							}
						}
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Throwable t){
			Logger.e(getClass().getSimpleName(), StringUtil.exceptionToString(t));
			CustomToast.showToast("应用初始化失败,请重启应用!");
			throw new Exception("upgrade datebase fail");
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Upsert. With a non-blank where clause it queries first and updates every matching row; with
	 * no clause or no match it inserts. Returns the number of rows updated or the new row id, and
	 * -1 if an error is caught and logged.
	 */
	public  long saveOrUpdate(String tableXylName, ContentValues values, String exStr, String[] param, SQLiteDatabase db){
		Cursor c = null;
		long ret = -1;
		try {
			if(StringUtil.isNotBlank(exStr)){
				c = db.query(tableXylName, null, exStr, param, null, null, null);
			}
			if (c != null && c.getCount() > 0) 
				ret = db.update(tableXylName, values, exStr, param);
			 else
				ret =  db.insert(tableXylName,  null, values);
		} catch (Throwable e) {
			Logger.e(getClass().getSimpleName(), "", e);
		} finally {
			if (c != null)
				c.close();
		}
		return ret;
	}

	/**
	 * Same as the overload above but binds no arguments, so exStr must carry its values inline.
	 */
	public  long saveOrUpdate(String tableXylName, ContentValues values, String exStr, SQLiteDatabase db){
		Cursor c = null;
		long ret = -1;
		try {
			if(StringUtil.isNotBlank(exStr)){
				c = db.query(tableXylName, null, exStr, null, null, null, null);
			}
			if (c != null && c.getCount() > 0) 
				ret = db.update(tableXylName, values, exStr, null);
			 else
				ret =  db.insert(tableXylName,  null, values);
		} catch (Throwable e) {
			Logger.e(getClass().getSimpleName(), "", e);
		} finally {
			if (c != null)
				c.close();
		}
		return ret;
	}
	
	public static String getVal(String columnName, Cursor c){
		int index = c.getColumnIndex(columnName);
		// Returns null rather than failing when the cursor has no column with that name.
		return index >= 0 ? c.getString(index) : null;
	}
	
	/**
	 * Converts only the cursor's current row. Keys are column names passed through
	 * StringUtil.xylName2tfName, and values are strings or null.
	 */
	public static Map<String, String> convert2Map(Cursor c){
		String[] columns = c.getColumnNames();
		Map<String, String> map = new HashMap<String, String>();
		String val = null;
		for (String column : columns) {
			val = getVal(column, c);
			map.put(StringUtil.xylName2tfName(column), val);
		}
		return map;
	}
	
	/**
	 * 首次调用时设置sqlite的临时目录
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		if(!mainTmpDirSet){
			mainTmpDirSet = true;
			try {
				String tmpDir = "/data/data/com.valrevio.zzm/databases/main";
				FileUtils.forceMkdir(new File(tmpDir));
				super.getReadableDatabase().execSQL(String.format("PRAGMA temp_store_directory = '%s'", tmpDir));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.getReadableDatabase();
		}
		return super.getReadableDatabase();
	}
}
