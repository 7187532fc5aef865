/*
 * Describes one entity class as a SQLite table. It reads the TableEntity annotation for table
 * name, version and upgrade policy, and turns the TableColumn-annotated fields into FieldSchema
 * entries. From these it builds the create, drop, rename and copy statements that DBHelper runs,
 * choosing the upgrade sequence by policy. It also rebuilds entity objects from cursor rows by
 * parsing column strings into field types. A class without TableEntity leaves the schema with no
 * entity class and no fields.
 */
package com.valrevio.base.sqlite;

import android.database.Cursor;

import com.ralriro.tool.StringUtil;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.beanmanager.FieldAttr;
import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableSchema {

	private String tableName;
	private TableEntity tableEntity;
	private Class<? extends ITableEntity> entity;
	/**
	 * Table version from the annotation, compared with the stored database version to decide
	 * whether this table's upgrade statements run.
	 */
	private int version;
	private List<FieldSchema> entityFields = new ArrayList<FieldSchema>();
	/**
	 * Default column types by Java field class, used when a TableColumn leaves its type blank; any
	 * other class maps to null.
	 */
	public static Map<Class<?>, String> tableColumnTypeMap = new HashMap<Class<?>, String>();
	
	static{
		tableColumnTypeMap.put(Integer.class, "INTEGER");
		tableColumnTypeMap.put(Long.class, "INTEGER");
		tableColumnTypeMap.put(Date.class, "INTEGER");
		tableColumnTypeMap.put(Float.class, "REAL");
		tableColumnTypeMap.put(Double.class, "REAL");
		tableColumnTypeMap.put(String.class, "TEXT");
	}
	
	
	public TableSchema(Class<? extends ITableEntity> entity) {
		tableEntity = entity.getAnnotation(TableEntity.class);
		if(tableEntity != null){
			this.entity = entity;
			tableName = tableEntity.tableName();
			version = Integer.valueOf(tableEntity.version());
			// A blank annotation table name falls back to the class's simple name converted by
			// tfName2xylName.
			if(StringUtil.isBlank(tableName))
				tableName = StringUtil.tfName2xylName(entity.getSimpleName());
			initSchema();
		}
	}
	
	/**
	 * 按表的升级策略生成升级表结构的语句
	 * @param oldVersion 旧的数据库版本
	 */
	public List<String> upgradeSchemas(int oldVersion){
		List<String> upgradeSchemas = null;
		try {
			upgradeSchemas = new ArrayList<String>();
			// Always starts with create-if-not-exists, so a table new in this version is created.
			// CLEAR then drops and recreates the table, losing its rows. RESTORE renames the old
			// table to __temp plus the name, recreates it, copies back the columns whose field
			// version is at most oldVersion, and drops the temp table. SELF replaces the whole
			// list with the entity's own statements.
			upgradeSchemas.add(getCreateTableSchema());
			if(tableEntity.upgragePolicy() == UpgradePolicy.CLEAR){
				upgradeSchemas.add(getDropTmpTableSchema());
				upgradeSchemas.add(getDropTableSchema());
				upgradeSchemas.add(getCreateTableSchema());
			}
			else if(tableEntity.upgragePolicy() == UpgradePolicy.RESTORE){
				// Dropping any leftover temp table first stops the rename from hitting an existing
				// name.
				upgradeSchemas.add(getDropTmpTableSchema());
				upgradeSchemas.add(getRenameTableSchema());
				upgradeSchemas.add(getDropTableSchema());
				upgradeSchemas.add(getCreateTableSchema());
				upgradeSchemas.add(getInsertNewTableFromTmpSchema(oldVersion));
				upgradeSchemas.add(getDropTmpTableSchema());
			}
			else if(tableEntity.upgragePolicy() == UpgradePolicy.SELF){
				upgradeSchemas = entity.newInstance().upgradeSchemas();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return upgradeSchemas;
	}
	
	private void initSchema(){
		// Column order follows the order BeanManager returns the fields, and that order becomes
		// the column order of the create statement.
		List<FieldAttr> fieldAttrs = BeanManager.getAllFieldByannotion(entity, TableColumn.class);
		if(fieldAttrs != null && fieldAttrs.size() > 0){
			for (FieldAttr fieldAttr : fieldAttrs) {
				TableColumn tableColumn = fieldAttr.getField().getAnnotation(TableColumn.class);
				String tableColumnName = tableColumn.name();
				String tableColumnType = tableColumn.type();
				Class<?> fieldClass = fieldAttr.getField().getType();
				if(StringUtil.isBlank(tableColumnName))
					tableColumnName = StringUtil.tfName2xylName(fieldAttr.getField().getName());
				if(StringUtil.isBlank(tableColumnType)){
					//根据java类型推测tableColum类型
					tableColumnType = tableColumnTypeMap.get(fieldClass);
				}
				FieldSchema fieldSchema = new FieldSchema(tableColumnName, tableColumnType, tableColumn.isPrimaryKey(),
														tableColumn.version(),fieldAttr.getField());
				entityFields.add(fieldSchema);
			}
		}
	}
	
	public String getCreateTableSchema(){
		List<String> filedSchema = new ArrayList<String>();
		for (FieldSchema filed : entityFields) {
			filedSchema.add(filed.getCreateTableSchema());
		}
		// For example, two fields give 'create table if not exists abc(' followed by both column
		// definitions joined by a comma and ')'.
		String schema = String.format("create table if not exists %s(%s)", tableName,StringUtil.join(filedSchema.toArray(), ","));
		return schema;
	}
	
	public String getDropTableSchema(){
		return "DROP TABLE IF EXISTS " + tableName;
	}
	
	public String getDropTmpTableSchema(){
		return "DROP TABLE IF EXISTS  __temp" + tableName;
	}
	
	public String getRenameTableSchema(){
		return "ALTER TABLE  " + tableName + " RENAME TO __temp"+tableName ;
	}
	
	public String getInsertNewTableFromTmpSchema(int oldversion){
		List<String> filedSchema = new ArrayList<String>();
		for (FieldSchema filed : entityFields) {
			// Only columns that existed at the old version are copied: with oldversion 2, fields
			// of version 1 and 2 are copied, and a version 3 field starts empty in the new table.
			// With no such columns the result is empty and DBHelper skips it.
			if(filed.getVersion() <= oldversion)
				filedSchema.add(filed.getColumnName());
		}
		
		String schema = "";
		if(filedSchema != null && filedSchema.size() >  0){
			String fileds = StringUtil.join(filedSchema.toArray(), ",");
			schema = String.format("INSERT INTO %s (%s)   SELECT %s FROM __temp%s", tableName,fileds, fileds, tableName);
		}
		return schema ;
	}
	
	public String getUpgradeFialMsg(){
		return "数据库 "+tableEntity.tableDesc()+"升级失败,可能导致部分功能不可用,建议重新启动!!";
	}

	public ITableEntity getInstanceFromCursor( Cursor c){
		try {
			// Each field is set on its own: a parse failure, such as non-numeric text for an
			// Integer field, skips only that field, and a null column leaves the field at its
			// default.
			ITableEntity entity = this.entity.newInstance();
			String valueStr = null;
			for (FieldSchema fieldSchema : entityFields) {
				try {
					valueStr = DBHelper.getVal(fieldSchema.getColumnName(), c);
					if(valueStr != null)
						setVal(fieldSchema.getField(), entity, stringToObj(valueStr, fieldSchema.getField().getType()));
				} catch (Throwable t) {
				}
			}
			return entity;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}


	public Class<? extends ITableEntity> getEntity() {
		return entity;
	}

	public void setEntity(Class<? extends ITableEntity> entity) {
		this.entity = entity;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public List<FieldSchema> getEntityFields() {
		return entityFields;
	}

	public void setEntityFields(List<FieldSchema> entityFields) {
		this.entityFields = entityFields;
	}
	
	/**
	 * Handles Integer, String, Long and Date, with a Date read as epoch milliseconds; any other
	 * class yields null.
	 */
	public static Object stringToObj(String s, Class<?> clz) {
		Object o = null ;
		if (Integer.class.equals(clz))
			o =Integer.valueOf(s);
		else if (String.class.equals(clz)) 
			o = s ;
		else if (Long.class.equals(clz))
			o =Long.valueOf(s);
		else if (Date.class.equals(clz))
			o =  new Date(Long.valueOf(s).longValue());
		else
			s = null;
		return o;
	}



	private static void setVal(Field field , Object target, Object val){
		// setAccessible lets private fields be written; a value of the wrong type is ignored and
		// leaves the field unchanged.
		field.setAccessible(true);
		try {
			field.set(target, val);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}
	
	
}
