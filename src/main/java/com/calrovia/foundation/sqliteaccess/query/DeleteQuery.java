package com.calrovia.foundation.sqliteaccess.query;

import com.calrovia.foundation.sqliteaccess.ext.LSAbstractDao;

/**
 * A built DELETE on a DAO's table; it can be run again.
 */
public class DeleteQuery<T> {
    private final LSAbstractDao<T, ?> dao;
    private final String sql;
    private final String[] args;

    DeleteQuery(LSAbstractDao<T, ?> dao, String sql, String[] args) {
        this.dao = dao;
        this.sql = sql;
        this.args = args;
    }

    /** Deletes the rows in the database; entities already loaded stay as they are. */
    public void executeDeleteWithoutDetachingEntities() {
        dao.getDatabase().execSQL(sql, args);
    }
}
