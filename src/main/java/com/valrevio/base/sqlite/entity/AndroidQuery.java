package com.valrevio.base.sqlite.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions, order and page of a query on one local table, for LocalDbManager. Conditions are
 * joined with "and".
 */
public class AndroidQuery {

    private final List<WhereUnit> whereUnits = new ArrayList<WhereUnit>();
    /**
     * Full clause with its keywords, e.g. " order by id desc".
     */
    private String orderBy;
    private Integer pageNo;
    private Integer pageSize;

    public AndroidQuery() {
    }

    public AndroidQuery(WhereUnit... whereUnits) {
        if (whereUnits != null) {
            for (WhereUnit whereUnit : whereUnits) {
                addWhereUnit(whereUnit);
            }
        }
    }

    public AndroidQuery addWhereUnit(WhereUnit whereUnit) {
        if (whereUnit != null) {
            whereUnits.add(whereUnit);
        }
        return this;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * Same as setOrderBy.
     */
    public void setOrderByStr(String orderBy) {
        setOrderBy(orderBy);
    }

    /**
     * 1-based; used with setPageSize.
     */
    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The conditions without the "where" keyword, values as given ("user_id=5 and id>10"); null
     * without conditions.
     */
    public String getWhereSqlUnCludeWhere() {
        if (whereUnits.isEmpty()) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        for (WhereUnit unit : whereUnits) {
            if (sql.length() > 0) {
                sql.append(" and ");
            }
            sql.append(unit.toSql());
        }
        return sql.toString();
    }

    /**
     * What follows "select * from table": where, order and limit clauses, each with its leading
     * space, or "" when there are none. pageNo defaults to 1 when only pageSize is set.
     */
    public String getSql() {
        StringBuilder sql = new StringBuilder();
        String where = getWhereSqlUnCludeWhere();
        if (where != null) {
            sql.append(" where ").append(where);
        }
        if (orderBy != null) {
            sql.append(' ').append(orderBy.trim());
        }
        if (pageSize != null && pageSize > 0) {
            int page = pageNo != null && pageNo > 0 ? pageNo : 1;
            sql.append(" limit ").append(pageSize.intValue())
                    .append(" offset ").append((page - 1) * pageSize.intValue());
        }
        return sql.toString();
    }

    /**
     * The conditions with "?" for each value ("user_id=? and id is null"), for use with
     * getWhereArgs; null without conditions.
     */
    public String getWhereSchema() {
        if (whereUnits.isEmpty()) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        for (WhereUnit unit : whereUnits) {
            if (sql.length() > 0) {
                sql.append(" and ");
            }
            if (unit.takesArgument()) {
                sql.append(unit.getColumn()).append(unit.getOperator()).append('?');
            } else {
                sql.append(unit.toSql());
            }
        }
        return sql.toString();
    }

    /**
     * The values for the "?" of getWhereSchema, in order; null when there are none.
     */
    public String[] getWhereArgs() {
        List<String> args = new ArrayList<String>();
        for (WhereUnit unit : whereUnits) {
            if (unit.takesArgument()) {
                args.add(unit.argument());
            }
        }
        return args.isEmpty() ? null : args.toArray(new String[args.size()]);
    }
}
