package com.valrevio.base.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a TableEntity class as a column; TableSchema reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableColumn {

    /**
     * 列名; blank means the field name in snake case (gmtCreate → gmt_create).
     */
    String name() default "";

    /**
     * SQLite column type; blank means the type TableSchema.tableColumnTypeMap gives the field's
     * Java type.
     */
    String type() default "";

    boolean isPrimaryKey() default false;

    /**
     * Marks the entity's logic id column, the one getLogicIdColmun names.
     */
    boolean isLogicId() default false;

    /**
     * Database version that added the column; a RESTORE upgrade copies only columns that the old
     * version already had.
     */
    int version() default 1;
}
