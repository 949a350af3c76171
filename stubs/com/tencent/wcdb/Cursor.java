package com.tencent.wcdb;

/**
 * Stand-in for WCDB's Cursor (WCDB is native Android code that does not run here): hands each
 * call on to an android.database.Cursor, and is one itself, as WCDB's is.
 */
public class Cursor extends android.database.CursorWrapper {
    private final android.database.Cursor cursor;

    public Cursor(android.database.Cursor cursor) {
        super(cursor);
        this.cursor = cursor;
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    public int getCount() {
        return cursor.getCount();
    }

    public boolean isNull(int column) {
        return cursor.isNull(column);
    }

    public long getLong(int column) {
        return cursor.getLong(column);
    }

    public int getInt(int column) {
        return cursor.getInt(column);
    }

    public short getShort(int column) {
        return cursor.getShort(column);
    }

    public double getDouble(int column) {
        return cursor.getDouble(column);
    }

    public float getFloat(int column) {
        return cursor.getFloat(column);
    }

    public String getString(int column) {
        return cursor.getString(column);
    }

    public byte[] getBlob(int column) {
        return cursor.getBlob(column);
    }

    public void close() {
        cursor.close();
    }
}
