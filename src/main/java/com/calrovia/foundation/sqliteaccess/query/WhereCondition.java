package com.calrovia.foundation.sqliteaccess.query;

import java.util.Date;

/**
 * An SQL condition with "?" placeholders and the values bound to them.
 */
public class WhereCondition {
    final String sql;
    final Object[] values;

    public WhereCondition(String sql, Object... values) {
        this.sql = sql;
        this.values = values == null ? new Object[0] : values;
    }

    /** A value as SQLite stores it: dates as milliseconds, booleans as 1/0. */
    static String toArg(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
