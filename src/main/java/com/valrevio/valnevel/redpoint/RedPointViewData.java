package com.valrevio.valnevel.redpoint;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The red point count shown for one named place (e.g. "bookDetailMenuMore") to one user. The table
 * lives in the app's ORMLite database (DefaultOrmliteDbHelper.getRedPointDao).
 */
@DatabaseTable(tableName = "red_point_view_data")
public class RedPointViewData {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String name;

    @DatabaseField(columnName = "user_id")
    private Long userId;

    @DatabaseField
    private Integer count;

    public RedPointViewData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
