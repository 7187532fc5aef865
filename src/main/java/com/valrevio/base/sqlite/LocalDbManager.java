/*
 * Serves as the single entry point for a small annotation-driven ORM. Entity classes are
 * registered as TableSchema objects keyed by simple class name, then registerOver builds the
 * DBHelper that creates or upgrades tables from those schemas. Saves turn an entity's non-blank
 * field values into ContentValues and upsert them through DBHelper.saveOrUpdate. Queries build
 * 'select * from' plus the table name plus the AndroidQuery SQL, and map rows back through
 * TableSchema.getInstanceFromCursor. The required order is: getInstance with arguments, register
 * entities, then registerOver, all before any database call, because dbHelper stays null until
 * registerOver runs.
 */
package com.valrevio.base.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralriro.tool.StringUtil;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.ITableEntity;
import com.valrevio.base.sqlite.entity.WhereUnit;
import com.valrevio.base.tool.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalDbManager {
	/**
	 * Registered entity classes in registration order, grown together with tableSchemas.
	 */
	private List<Class<? extends ITableEntity>> entitys = new ArrayList<Class<? extends ITableEntity>>();
	/**
	 * Keyed by simple class name, so two classes with the same simple name share one entry and the
	 * later registration replaces the earlier schema here.
	 */
	private Map<String, TableSchema> entitySchemaMap = new HashMap<String, TableSchema>();
	/**
	 * Schemas that DBHelper reads when creating and upgrading tables.
	 */
	private List<TableSchema> tableSchemas = new ArrayList<TableSchema>();

	private String dbName;
	private Context context;
	private int version;
	private DBHelper dbHelper;
	
	private static LocalDbManager instance;
	
	private LocalDbManager(Context context,String dbName, int version){
		super();
		this.context = context;
		this.dbName = dbName;
		this.version = version;
	}
	
	/**
	 * Call after all entities are registered and before any database access; the helper singleton
	 * keeps the first name and version it receives.
	 */
	public void registerOver(){
		dbHelper = DBHelper.getInstance(context, dbName, version);
	}
	
	
	/*
	 * 初始化表
	 */
	public void initTableIfNotExist(){
		// Reruns every create-if-not-exists statement on the writable database, so entities
		// registered after the database was first created still get their tables. Any error is
		// ignored.
		try {
			dbHelper.onCreate(dbHelper.getWritableDatabase());
		} catch (Throwable t) {}
	}

	/**
	 * 注册需要使用ORM的类,批量注册
	 * @param entitys 待注册的类别数组
	 */
	public LocalDbManager registerTableEntitys(Class<? extends ITableEntity>... entitys) throws Exception{
		// Stops at the first class that fails registration, since the exception propagates; the
		// List overload below logs the failure and continues instead.
		if(entitys.length == 0)
			return this;
		for (Class<? extends ITableEntity> cls : entitys) {
			registerTableEntity(cls);
		}
		return this;
	}
	
	public LocalDbManager registerTableEntitys(List<Class<? extends ITableEntity>> entitys) {
		if(entitys != null && entitys.size() > 0){
			for (Class<? extends ITableEntity> entity : entitys) {
				try {
					registerTableEntity(entity);
				} catch (Exception e) {
					Logger.e(getClass().getSimpleName(), StringUtil.exceptionToString(e));
				}
			}
		}
		return this;
	}

	/**
	 * 注册需要使用ORM的类
	 * @param entity 待注册的类别
	 */
	public LocalDbManager registerTableEntity(Class<? extends ITableEntity> entity) throws Exception {
		try{
			// Requires a public no-argument constructor, because TableSchema builds entities with
			// newInstance when reading rows.
			entity.getConstructor();
		}catch(Exception e){
			String eInfo = "class "+entity.getName()+" has not a empty constructor!please add it!";
			Logger.e(getClass().getSimpleName(), eInfo);
			throw new Exception(eInfo);
		}
		// The lists grow only when the map grew, that is, when the simple name was new.
		// Re-registering a known name replaces the map's schema but leaves both lists unchanged.
		int oSize = entitySchemaMap.size();
		TableSchema schema = new TableSchema(entity);
		entitySchemaMap.put(entity.getSimpleName(), schema);
		int nSize = entitySchemaMap.size();
		if(oSize < nSize){
			this.entitys.add(entity); 
			tableSchemas.add(schema);
		}
		return this;
	}

	public LocalDbManager registerTableEntity(String packageName){
		return this;
	}
	
	/***
	 * 保存实体
	 * @param entity 待保存的实体
	 * @param exQuery 保存依赖的where条件
	 * @return 保存结果,-1表示保存失败
	 */
	public Long saveOrUpdate(ITableEntity entity,AndroidQuery exQuery) throws Exception{
		// For an unregistered entity, it is registered now for later calls, but this save writes
		// nothing and returns -1.
		TableSchema schema = entitySchemaMap.get(entity.getClass().getSimpleName());
		Long result ;
		if(schema == null){
			registerTableEntity(entity.getClass());
			Logger.e(getClass().getSimpleName(), entity.getClass().getName()+" is not register to LocalDbManager,please register it !");
			result = -1l;
		}else{
			ContentValues values = new ContentValues();
			List<FieldSchema> fieldSchemas = schema.getEntityFields();
			// Blank field values are left out, so an update keeps those columns' stored values and
			// an insert gives them the column default.
			for (FieldSchema fieldschema : fieldSchemas) {
				String fieldVal = fieldschema.getVal(entity);
				if(StringUtil.isNotBlank(fieldVal))
					values.put(fieldschema.getColumnName(), fieldVal);
			}
			 String whereClause = null;
			 String[] whereArgs = null;
			 // Where arguments stay null, so the query's where text must hold its values inline.
			 if(exQuery != null){
				 whereClause = exQuery.getWhereSqlUnCludeWhere();
			 }
			 result = dbHelper.saveOrUpdate(schema.getTableName(), values, whereClause, whereArgs, dbHelper.getWritableDatabase());
		}
		return result;
	}
	
	
	/**
	 * Null lists count as success, and lists of different sizes fail before any write. All saves
	 * share one transaction: returning false on a -1 skips setTransactionSuccessful, so the
	 * finally block rolls back the earlier saves in the batch.
	 */
	public boolean saveOrUpdates(List<ITableEntity> entitys,List<AndroidQuery> exQuerys) throws Exception{
		if(entitys == null || exQuerys == null)
			return true;
		if(entitys.size() != exQuerys.size())
			return false;
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i=0 ; i<entitys.size() ; i++) {
				if(saveOrUpdate(entitys.get(i), exQuerys.get(i)) == -1l)
					return false;
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Builds a single where condition from the entity's logic id column and value, so an existing
	 * row with that id is updated. If either is null, there is no where clause and the entity is
	 * inserted.
	 */
	public Long saveOrUpdate(ITableEntity entity) throws Exception{
		AndroidQuery androidQuery = null;
		if(entity.getLogicId() != null && entity.getLogicIdColmun() != null){
			androidQuery = new AndroidQuery();
			androidQuery.addWhereUnit(new WhereUnit(entity.getLogicIdColmun(), ""+entity.getLogicId()));
		}
		
		return saveOrUpdate(entity, androidQuery);
	}
	
	/**
	 * Returns true whenever no exception is thrown; a save that returns -1 does not change the
	 * result.
	 */
	public boolean saveOrUpdates(ITableEntity... entitys) throws Exception{
		for (ITableEntity entity : entitys) {
			saveOrUpdate(entity);
		}
		return true;
	}
	
	/**
	 * 删除实体
	 * @param entityClazz 实体类
	 * @param query 依赖的where条件
	 * @return
	 */
	public boolean del(Class<? extends ITableEntity> entityClazz,AndroidQuery query){
		// An unknown class is registered on the spot and then deleted from if registration worked;
		// false means it could not be registered. Any delete count, including zero rows, returns
		// true.
		TableSchema schema = entitySchemaMap.get(entityClazz.getSimpleName());
		if(schema == null){
			try {
				registerTableEntity(entityClazz);
			} catch (Exception e) {
			}
			schema = entitySchemaMap.get(entityClazz.getSimpleName());
			if(schema == null)
				return false;
		}
		return dbHelper.getWritableDatabase().delete(schema.getTableName(), query.getWhereSchema(), query.getWhereArgs()) >= 0 ;
	}
	
	
	/**
	 * 查询实体
	 * @param query 依赖where条件
	 * @return null表示查询失败或无结果
	 */
	public List querySingleTable(AndroidQuery query,Class<? extends ITableEntity> entityClazz){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		TableSchema schema = entitySchemaMap.get(entityClazz.getSimpleName());
		// An unregistered class is registered for future calls, but this call still returns null.
		if(schema == null){
			try {
				registerTableEntity(entityClazz);
			} catch (Exception e) {
			}
			Logger.e(getClass().getSimpleName(), entityClazz.getName()+" is not register to LocalDbManager,please register it !");
		}else{
			Logger.e(getClass().getSimpleName(), generateQuerySql(query, schema));
			Cursor c = db.rawQuery(generateQuerySql(query, schema), null);
			List result = null;
			
			// No rows gives null rather than an empty list, and rows whose entity cannot be built
			// are skipped.
			if(c != null && c.getCount() >0 ){
				result = new ArrayList();
				ITableEntity entity = null;
				while(c.moveToNext()){
					entity = schema.getInstanceFromCursor(c);
					if(entity != null)
						result.add(entity);
				}
			}
			if(c != null)
				c.close();
			return result;
		}
		return null;
	}
	
	/**
	 * Runs raw SQL with no bound arguments. Each row becomes a map from converted column name to
	 * string, and null is returned when there are no rows.
	 */
	public List<Map<String,String>> query(String sql){
		
		Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
		List<Map<String,String>> result = null;
		if(c != null && c.getCount() >0 ){
			result = new ArrayList<Map<String,String>>();
			Map<String,String> map;
			while(c.moveToNext()){
				map = DBHelper.convert2Map(c);
				result.add(map);
			}
		}
		if(c != null)
			c.close();
		return result;
	}
	
	
	/**
	 * With a null query every row is selected; for example, table abc gives 'select * from abc '.
	 */
	private String generateQuerySql(AndroidQuery query, TableSchema tableSchema) {
		String querySql = "";
		if(query != null)
			querySql = query.getSql();
		String sql =  "select * from "+tableSchema.getTableName() +" "+querySql ;
		return sql;
	}

	/**
	 * Only the first call's context, name and version are kept.
	 */
	public static LocalDbManager getInstance(Context context, String dbName, int version){
		if(instance == null){
			synchronized (LocalDbManager.class) {
				if(instance == null){
					instance = new LocalDbManager(context, dbName, version);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns null until the argument version has run; DBHelper's create and upgrade paths call
	 * this.
	 */
	public static LocalDbManager getInstance(){
		return instance;
	}

	public List<Class<? extends ITableEntity>> getEntitys() {
		return entitys;
	}

	/**
	 * Replacing this list does not touch entitySchemaMap, which saves and queries use.
	 */
	public void setEntitys(List<Class<? extends ITableEntity>> entitys) {
		this.entitys = entitys;
	}

	public List<TableSchema> getTableSchemas() {
		return tableSchemas;
	}

	/**
	 * DBHelper reads this list on create and upgrade, so it decides which tables are built.
	 */
	public void setTableSchemas(List<TableSchema> tableSchemas) {
		this.tableSchemas = tableSchemas;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public DBHelper getDbHelper() {
		return dbHelper;
	}

	
	
}
