/*
 * Sets out the SQLite operations the DAO layer calls: raw queries that return a WCDB Cursor, SQL
 * execution, transactions and compiled statements, with getRawDatabase exposing the underlying
 * object.
 */
package com.calrovia.foundation.sqliteaccess.database;

import com.tencent.wcdb.Cursor;

/**
 * The database a DAO works on.
 */
public interface Database {
    Cursor rawQuery(String sql, String[] selectionArgs);

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    void beginTransaction();

    void endTransaction();

    boolean inTransaction();

    void setTransactionSuccessful();

    DatabaseStatement compileStatement(String sql);

    boolean isDbLockedByCurrentThread();

    void close();

    Object getRawDatabase();
}
