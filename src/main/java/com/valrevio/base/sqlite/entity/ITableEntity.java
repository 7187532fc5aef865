package com.valrevio.base.sqlite.entity;

import java.util.List;

/**
 * An object stored as one row of a local table through LocalDbManager. Implementations need a
 * public no-argument constructor and a TableEntity annotation.
 */
public interface ITableEntity {

    /**
     * Value that identifies the row; when it and getLogicIdColmun are non-null, saveOrUpdate
     * updates the row with that value instead of inserting.
     */
    Long getLogicId();

    /**
     * Column holding getLogicId.
     */
    String getLogicIdColmun();

    /**
     * Statements run for the table on upgrade when its policy is UpgradePolicy.SELF.
     */
    List<String> upgradeSchemas();
}
