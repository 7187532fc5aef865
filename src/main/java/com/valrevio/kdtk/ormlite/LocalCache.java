package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cached value under a string key, with the absolute time (epoch milliseconds) after which it
 * is stale.
 */
@DatabaseTable(tableName = "local_cache")
public class LocalCache {

    @DatabaseField(columnName = "cache_key", id = true)
    private String key;

    @DatabaseField
    private String content;

    @DatabaseField(columnName = "expire_time")
    private Long expireTime;

    public LocalCache() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }
}
