package com.valrevio.base.sqlite;

/**
 * Chosen per table through TableEntity. TableSchema.upgradeSchemas turns it into SQL.
 */
public enum UpgradePolicy {
	/**
	 * 备份表并恢复
	 */
	RESTORE,
	/**
	 * 清空重建
	 */
	CLEAR,
	/**
	 * 自定义
	 */
	SELF;
}
