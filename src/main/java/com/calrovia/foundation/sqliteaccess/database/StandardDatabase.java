/*
 * Implements Database by forwarding every call to a WCDB SQLiteDatabase; the one added step is
 * that compileStatement wraps the driver's statement in a StandardDatabaseStatement.
 */
package com.calrovia.foundation.sqliteaccess.database;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * {@link Database} over a WCDB SQLiteDatabase.
 */
public class StandardDatabase implements Database {
    private final SQLiteDatabase delegate;

    public StandardDatabase(SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return delegate.rawQuery(sql, selectionArgs);
    }

    @Override
    public void execSQL(String sql) {
        delegate.execSQL(sql);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        delegate.execSQL(sql, bindArgs);
    }

    @Override
    public void beginTransaction() {
        delegate.beginTransaction();
    }

    @Override
    public void endTransaction() {
        delegate.endTransaction();
    }

    @Override
    public boolean inTransaction() {
        return delegate.inTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    @Override
    public DatabaseStatement compileStatement(String sql) {
        // Returns a new wrapper over a fresh statement on each call; the caller owns it and must
        // close it, as LSAbstractDao does in its finally blocks.
        return new StandardDatabaseStatement(delegate.compileStatement(sql));
    }

    @Override
    public boolean isDbLockedByCurrentThread() {
        return delegate.isDbLockedByCurrentThread();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public Object getRawDatabase() {
        // Hands back the wrapped WCDB database itself, for code that needs the driver's API
        // directly.
        return delegate;
    }
}
