/*
 * Builds SQL for the DAO's table from the conditions, orderings, limit and offset collected by
 * chained calls. The collected state stays in the builder, so each call to build, count or
 * buildDelete makes fresh SQL from everything added so far. All three share appendWhere, so a
 * select, a count and a delete filter on the same rows. list and unique build a new Query on each
 * call and run it at once.
 */
package com.calrovia.foundation.sqliteaccess.query;

import com.calrovia.foundation.sqliteaccess.Property;
import com.calrovia.foundation.sqliteaccess.ext.LSAbstractDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a SELECT on a DAO's table from where conditions (joined by AND), orderings and a limit.
 */
public class QueryBuilder<T> {
    private final LSAbstractDao<T, ?> dao;
    private final List<WhereCondition> conditions = new ArrayList<>();
    /**
     * Holds the comma-joined "column direction" terms in call order; orderAsc(a, b).orderDesc(c)
     * gives "a ASC,b ASC,c DESC" here.
     */
    private final StringBuilder orderBy = new StringBuilder();
    private Integer limit;
    private Integer offset;

    public QueryBuilder(LSAbstractDao<T, ?> dao) {
        this.dao = dao;
    }

    public QueryBuilder<T> where(WhereCondition cond, WhereCondition... more) {
        conditions.add(cond);
        Collections.addAll(conditions, more);
        return this;
    }

    public QueryBuilder<T> orderAsc(Property... properties) {
        return order(" ASC", properties);
    }

    public QueryBuilder<T> orderDesc(Property... properties) {
        return order(" DESC", properties);
    }

    private QueryBuilder<T> order(String direction, Property... properties) {
        for (Property p : properties) {
            // Puts a comma before every term except the first in the whole builder, so orderings
            // from separate calls join into one ORDER BY list.
            orderBy.append(orderBy.length() == 0 ? "" : ",").append(p.column()).append(direction);
        }
        return this;
    }

    public QueryBuilder<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public QueryBuilder<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Query<T> build() {
        StringBuilder sql = new StringBuilder(dao.getSelectAll());
        List<String> args = new ArrayList<>();
        appendWhere(sql, args);
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        // SQLite accepts OFFSET only after a LIMIT, and LIMIT -1 means no limit; offset(20) alone
        // gives " LIMIT ? OFFSET ?" with args "-1" and "20".
        if (limit != null || offset != null) {
            sql.append(" LIMIT ?");
            args.add(String.valueOf(limit != null ? limit : -1));
            if (offset != null) {
                sql.append(" OFFSET ?");
                args.add(String.valueOf(offset));
            }
        }
        return new Query<>(dao, sql.toString(), args.toArray(new String[0]));
    }

    /** Number of rows matching the conditions. */
    public long count() {
        // The table gets the alias T here, so conditions that qualify their columns with T resolve
        // in the count.
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM \"").append(dao.getTablename()).append("\" T");
        List<String> args = new ArrayList<>();
        appendWhere(sql, args);
        android.database.Cursor cursor = dao.getDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
        try {
            // An empty cursor yields 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** A DELETE of the rows matching the conditions (orderings and limit do not apply). */
    public DeleteQuery<T> buildDelete() {
        // No alias here, so conditions used for a delete must name their columns without a T
        // prefix.
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(dao.getTablename()).append('"');
        List<String> args = new ArrayList<>();
        appendWhere(sql, args);
        return new DeleteQuery<>(dao, sql.toString(), args.toArray(new String[0]));
    }

    private void appendWhere(StringBuilder sql, List<String> args) {
        for (int i = 0; i < conditions.size(); i++) {
            WhereCondition c = conditions.get(i);
            // Each condition is wrapped in parentheses so an OR inside one cannot bind across the
            // AND that joins it to the next.
            sql.append(i == 0 ? " WHERE " : " AND ").append('(').append(c.sql).append(')');
            for (Object v : c.values) {
                // Values are added in condition order, matching the order of the "?" placeholders
                // in the SQL; dates and booleans are converted by toArg.
                args.add(WhereCondition.toArg(v));
            }
        }
    }

    public List<T> list() {
        return build().list();
    }

    public T unique() {
        return build().unique();
    }
}
