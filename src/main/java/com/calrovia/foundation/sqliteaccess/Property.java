/*
 * Describes one table column and turns comparisons on it into WhereCondition fragments with "?"
 * placeholders and their bound values; every builder double-quotes the column name through
 * column().
 */
package com.calrovia.foundation.sqliteaccess;

import com.calrovia.foundation.sqliteaccess.query.WhereCondition;

import java.util.Collection;

/**
 * One column of an entity's table; builds the where conditions of queries on it.
 */
public class Property {
    /**
     * The column's position in the table's column list; DaoConfig places each Property at this
     * index, so ordinals must run from 0 to n-1 without gaps.
     */
    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }

    public WhereCondition eq(Object value) {
        return new WhereCondition(column() + "=?", value);
    }

    public WhereCondition notEq(Object value) {
        return new WhereCondition(column() + "<>?", value);
    }

    public WhereCondition gt(Object value) {
        return new WhereCondition(column() + ">?", value);
    }

    public WhereCondition ge(Object value) {
        return new WhereCondition(column() + ">=?", value);
    }

    public WhereCondition lt(Object value) {
        return new WhereCondition(column() + "<?", value);
    }

    public WhereCondition le(Object value) {
        return new WhereCondition(column() + "<=?", value);
    }

    public WhereCondition in(Collection<?> values) {
        // Adds one placeholder per value, so three values on column W give "W" IN (?,?,?), with
        // the values bound in iteration order.
        StringBuilder sb = new StringBuilder(column()).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return new WhereCondition(sb.append(')').toString(), values.toArray());
    }

    public WhereCondition isNull() {
        return new WhereCondition(column() + " IS NULL");
    }

    public WhereCondition isNotNull() {
        return new WhereCondition(column() + " IS NOT NULL");
    }

    /** The quoted column name, as used in SQL. */
    public String column() {
        return "\"" + columnName + "\"";
    }
}
