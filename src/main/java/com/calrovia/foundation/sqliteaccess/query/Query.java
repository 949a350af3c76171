package com.calrovia.foundation.sqliteaccess.query;

import com.calrovia.foundation.sqliteaccess.ext.LSAbstractDao;

import java.util.List;

/**
 * A built query; it can be run again and gives the rows as of each run.
 */
public class Query<T> {
    private final LSAbstractDao<T, ?> dao;
    private final String sql;
    private final String[] args;

    Query(LSAbstractDao<T, ?> dao, String sql, String[] args) {
        this.dao = dao;
        this.sql = sql;
        this.args = args;
    }

    public List<T> list() {
        return dao.loadAllFromSql(sql, args);
    }

    /** The only matching row, or null when none. */
    public T unique() {
        List<T> list = list();
        if (list.size() > 1) {
            throw new IllegalStateException("Expected unique result, but count was " + list.size());
        }
        return list.isEmpty() ? null : list.get(0);
    }
}
