package com.valrevio.base.sqlite.annotation;

import com.valrevio.base.sqlite.UpgradePolicy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an ITableEntity class as a table of the local database; TableSchema reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableEntity {

    /**
     * 表名; blank means the class's simple name in snake case (CacheEntity → cache_entity).
     */
    String tableName() default "";

    /**
     * Database version in which the table last changed; the table is upgraded when the database
     * on the device is older than this.
     */
    int version() default 1;

    /**
     * 升级策略
     */
    UpgradePolicy upgragePolicy() default UpgradePolicy.RESTORE;

    /**
     * 表描述, named in the message shown when an upgrade fails.
     */
    String tableDesc() default "";
}
