/*
 * Implements DatabaseStatement by forwarding each call to a WCDB SQLiteStatement; bind indexes are
 * 1-based, as in SQLite.
 */
package com.calrovia.foundation.sqliteaccess.database;

import com.tencent.wcdb.database.SQLiteStatement;

/**
 * {@link DatabaseStatement} over a WCDB SQLiteStatement.
 */
public class StandardDatabaseStatement implements DatabaseStatement {
    private final SQLiteStatement delegate;

    public StandardDatabaseStatement(SQLiteStatement delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute() {
        delegate.execute();
    }

    @Override
    public long simpleQueryForLong() {
        // Runs the statement and returns the first column of the first row as a long, which is
        // what the COUNT(*) query in LSAbstractDao needs.
        return delegate.simpleQueryForLong();
    }

    @Override
    public void bindNull(int index) {
        delegate.bindNull(index);
    }

    @Override
    public long executeInsert() {
        // Returns the new row id, or -1 when the insert failed; LSAbstractDao writes the entity's
        // key back only for a value other than -1.
        return delegate.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return delegate.executeUpdateDelete();
    }

    @Override
    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    @Override
    public void clearBindings() {
        delegate.clearBindings();
    }

    @Override
    public void bindDouble(int index, double value) {
        delegate.bindDouble(index, value);
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public Object getRawStatement() {
        // Exposes the WCDB statement so that LSAbstractDao.bind can detect it and call the
        // SQLiteStatement overload of bindValues.
        return delegate;
    }
}
