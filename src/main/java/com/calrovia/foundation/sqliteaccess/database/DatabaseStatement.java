/*
 * Sets out a compiled SQL statement: bind values at 1-based indexes, run it in one of several
 * ways, then close it; getRawStatement exposes the underlying statement.
 */
package com.calrovia.foundation.sqliteaccess.database;

/**
 * A compiled statement of a {@link Database}.
 */
public interface DatabaseStatement {
    void execute();

    long simpleQueryForLong();

    void bindNull(int index);

    long executeInsert();

    int executeUpdateDelete();

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void bindLong(int index, long value);

    void clearBindings();

    void bindDouble(int index, double value);

    void close();

    Object getRawStatement();
}
