package com.valrevio.base.httpcache;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

/**
 * One cached value in the local table cache_entity: its key, the value as text and the absolute
 * time in milliseconds at which it expires.
 */
@TableEntity(tableName = "cache_entity", tableDesc = "缓存")
public class CacheEntity implements ITableEntity {

	@TableColumn(isPrimaryKey = true)
	private Long dbid;

	@TableColumn
	private String cacheKey;

	@TableColumn
	private String content;

	@TableColumn
	private Long expireTime;

	/**
	 * For rows read back by LocalDbManager.
	 */
	public CacheEntity() {
	}

	public CacheEntity(String cacheKey, String content, long expireTime) {
		this.cacheKey = cacheKey;
		this.content = content;
		this.expireTime = expireTime;
	}

	/**
	 * Callers match rows on cache_key themselves, so there is no logic id.
	 */
	@Override
	public Long getLogicId() {
		return null;
	}

	@Override
	public String getLogicIdColmun() {
		return null;
	}

	@Override
	public List<String> upgradeSchemas() {
		return null;
	}

	public String getContent() {
		return content;
	}

	public Long getExpireTime() {
		return expireTime;
	}
}
