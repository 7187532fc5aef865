package com.valrevio.base.sqlite;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * One column of a TableSchema: its name, SQLite type, key flag and the version that added it, with
 * the entity field it is read from and written to.
 */
public class FieldSchema {

	private String columnName;
	private String columnType;
	private boolean primaryKey;
	private int version;
	private Field field;

	public FieldSchema(String columnName, String columnType, boolean primaryKey, int version, Field field) {
		this.columnName = columnName;
		this.columnType = columnType;
		this.primaryKey = primaryKey;
		this.version = version;
		this.field = field;
		this.field.setAccessible(true);
	}

	/**
	 * The column's part of "create table", e.g. "dbid INTEGER primary key" or "name TEXT". A column
	 * without a type is created without one.
	 */
	public String getCreateTableSchema() {
		StringBuilder schema = new StringBuilder(columnName);
		if (columnType != null && columnType.trim().length() > 0) {
			schema.append(' ').append(columnType);
		}
		if (primaryKey) {
			schema.append(" primary key");
		}
		return schema.toString();
	}

	/**
	 * The field's value on entity as text for ContentValues: a Date as epoch milliseconds (as
	 * TableSchema.stringToObj reads it back), null when the field is null or cannot be read.
	 */
	public String getVal(Object entity) {
		try {
			Object val = field.get(entity);
			if (val == null) {
				return null;
			}
			if (val instanceof Date) {
				return String.valueOf(((Date) val).getTime());
			}
			return String.valueOf(val);
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	public String getColumnName() {
		return columnName;
	}

	public int getVersion() {
		return version;
	}

	public Field getField() {
		return field;
	}
}
