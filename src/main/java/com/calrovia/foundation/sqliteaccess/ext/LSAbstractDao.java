/*
 * Gives generic table access for one entity type: subclasses supply the column binding and cursor
 * reading, and this class builds the SQL from DaoConfig's quoted table and column names, runs it
 * through the Database and closes each statement and cursor in finally blocks. Writes bind every
 * column in allColumns order, and reads expect the columns in that same order starting at offset
 * 0. The keyed operations go through the single primary-key column. The InTx variants wrap a loop
 * of single operations in one transaction, so an exception from any one of them rolls back the
 * whole batch.
 */
package com.calrovia.foundation.sqliteaccess.ext;

import com.calrovia.foundation.sqliteaccess.AbstractDaoSession;
import com.calrovia.foundation.sqliteaccess.Property;
import com.calrovia.foundation.sqliteaccess.database.Database;
import com.calrovia.foundation.sqliteaccess.database.DatabaseStatement;
import com.calrovia.foundation.sqliteaccess.internal.DaoConfig;
import com.calrovia.foundation.sqliteaccess.query.QueryBuilder;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the generated DAOs: stores, loads, updates and deletes the entities of one table.
 * The subclass binds an entity's columns (in ordinal order, from index 1), reads entities and
 * keys from a cursor and tells how the key is kept.
 *
 * @param <T> entity type
 * @param <K> primary key type (Long or String)
 */
public abstract class LSAbstractDao<T, K> {
    protected final DaoConfig config;
    protected final Database db;
    protected final AbstractDaoSession session;
    /**
     * Built once in the constructor: columns A and B on table TBL give SELECT T."A",T."B" FROM
     * "TBL" T, and load and queryRaw append their WHERE clause to it.
     */
    private final String selectAll;

    public LSAbstractDao(DaoConfig config) {
        this(config, null);
    }

    public LSAbstractDao(DaoConfig config, AbstractDaoSession daoSession) {
        this.config = config;
        this.db = config.db;
        this.session = daoSession;
        StringBuilder sb = new StringBuilder("SELECT ");
        appendColumns(sb, config.allColumns, "T.");
        selectAll = sb.append(" FROM ").append(quote(config.tablename)).append(" T").toString();
    }

    protected abstract void bindValues(DatabaseStatement stmt, T entity);

    protected abstract void bindValues(SQLiteStatement stmt, T entity);

    public abstract K readKey(Cursor cursor, int offset);

    public abstract T readEntity(Cursor cursor, int offset);

    public abstract void readEntity(Cursor cursor, T entity, int offset);

    protected abstract K updateKeyAfterInsert(T entity, long rowId);

    public abstract K getKey(T entity);

    public abstract boolean hasKey(T entity);

    protected abstract boolean isEntityUpdateable();

    public String getTablename() {
        return config.tablename;
    }

    public Property[] getProperties() {
        return config.properties;
    }

    public Property getPkProperty() {
        return config.pkProperty;
    }

    public Database getDatabase() {
        return db;
    }

    public AbstractDaoSession getSession() {
        return session;
    }

    /** "SELECT T."A",T."B" FROM "TABLE" T", the start of every query on the table. */
    public String getSelectAll() {
        return selectAll;
    }

    /** Inserts the entity and sets its key from the new row id. */
    public long insert(T entity) {
        return executeInsert(entity, "INSERT INTO ");
    }

    /** Inserts the entity, replacing a row with the same key. */
    public long insertOrReplace(T entity) {
        return executeInsert(entity, "INSERT OR REPLACE INTO ");
    }

    public void insertInTx(Iterable<T> entities) {
        insertAllInTx(entities, "INSERT INTO ");
    }

    public void insertOrReplaceInTx(Iterable<T> entities) {
        insertAllInTx(entities, "INSERT OR REPLACE INTO ");
    }

    private void insertAllInTx(Iterable<T> entities, String verb) {
        db.beginTransaction();
        try {
            for (T entity : entities) {
                executeInsert(entity, verb);
            }
            // Reached only when every insert returned normally; if one throws, endTransaction runs
            // without this mark and the whole batch is rolled back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private long executeInsert(T entity, String verb) {
        StringBuilder sql = new StringBuilder(verb).append(quote(config.tablename)).append(" (");
        appendColumns(sql, config.allColumns, "");
        // Compiles the statement again on each call; two columns give INSERT INTO "TBL" ("A","B")
        // VALUES (?,?).
        sql.append(") VALUES (").append(placeholders(config.allColumns.length)).append(')');
        DatabaseStatement stmt = db.compileStatement(sql.toString());
        try {
            bind(stmt, entity);
            long rowId = stmt.executeInsert();
            // The key is written back only for a real row id; on -1 the entity keeps its old key
            // and -1 is returned.
            if (rowId != -1) {
                updateKeyAfterInsert(entity, rowId);
            }
            return rowId;
        } finally {
            stmt.close();
        }
    }

    /** Binds through the WCDB statement when the database gives one, else through the wrapper. */
    private void bind(DatabaseStatement stmt, T entity) {
        Object raw = stmt.getRawStatement();
        // Subclasses must implement both bindValues overloads with the same column order, because
        // which one runs depends on the Database implementation.
        if (raw instanceof SQLiteStatement) {
            bindValues((SQLiteStatement) raw, entity);
        } else {
            bindValues(stmt, entity);
        }
    }

    /** Writes all columns of the entity to the row with its key. */
    public void update(T entity) {
        if (!isEntityUpdateable()) {
            throw new UnsupportedOperationException("Entity of " + config.tablename + " is not updateable");
        }
        K key = getKey(entity);
        if (key == null) {
            throw new IllegalArgumentException("Cannot update entity without key");
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(config.tablename)).append(" SET ");
        for (int i = 0; i < config.allColumns.length; i++) {
            // Sets every column, the key column included, to the entity's current values.
            sql.append(i == 0 ? "" : ",").append(quote(config.allColumns[i])).append("=?");
        }
        sql.append(" WHERE ").append(pkColumn()).append("=?");
        DatabaseStatement stmt = db.compileStatement(sql.toString());
        try {
            bind(stmt, entity);
            // The key placeholder comes after all the column placeholders, so with 3 columns it is
            // index 4.
            bindKey(stmt, config.allColumns.length + 1, key);
            // The affected-row count is ignored, so updating an entity that has no row changes
            // nothing and raises no error.
            stmt.executeUpdateDelete();
        } finally {
            stmt.close();
        }
    }

    public void updateInTx(Iterable<T> entities) {
        db.beginTransaction();
        try {
            for (T entity : entities) {
                update(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The entity with the key, or null. */
    public T load(K key) {
        if (key == null) {
            return null;
        }
        // Binds the key in its String form; a null key returns null without a query, and only the
        // first matching row is returned.
        List<T> list = queryRaw("WHERE T." + pkColumn() + "=?", String.valueOf(key));
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> loadAll() {
        return loadAllFromSql(selectAll, null);
    }

    /** Entities matching the SQL that follows "SELECT ... FROM table T", e.g. "WHERE T.X=?". */
    public List<T> queryRaw(String where, String... selectionArg) {
        // The where text must use the alias T, as in "WHERE T.X=?", because the SELECT names the
        // table T.
        return loadAllFromSql(selectAll + " " + where, selectionArg);
    }

    /** Runs a full SELECT of this table's columns and reads each row as an entity. */
    public List<T> loadAllFromSql(String sql, String[] args) {
        Cursor cursor = db.rawQuery(sql, args);
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Reads every row from offset 0, so the SQL must select this table's columns first
                // and in allColumns order; no rows give an empty list.
                list.add(readEntity(cursor, 0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<>(this);
    }

    public long count() {
        DatabaseStatement stmt = db.compileStatement("SELECT COUNT(*) FROM " + quote(config.tablename));
        try {
            return stmt.simpleQueryForLong();
        } finally {
            stmt.close();
        }
    }

    public void delete(T entity) {
        K key = getKey(entity);
        if (key == null) {
            throw new IllegalArgumentException("Cannot delete entity without key");
        }
        deleteByKey(key);
    }

    public void deleteByKey(K key) {
        DatabaseStatement stmt = db.compileStatement("DELETE FROM " + quote(config.tablename)
                + " WHERE " + pkColumn() + "=?");
        try {
            bindKey(stmt, 1, key);
            // Deleting a key that has no row deletes nothing and raises no error.
            stmt.executeUpdateDelete();
        } finally {
            stmt.close();
        }
    }

    public void deleteInTx(Iterable<T> entities) {
        db.beginTransaction();
        try {
            for (T entity : entities) {
                delete(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll() {
        // Runs one DELETE with no WHERE clause, which removes every row of the table.
        db.execSQL("DELETE FROM " + quote(config.tablename));
    }

    private String pkColumn() {
        // A table with no primary-key property makes update, load, delete and deleteByKey throw
        // here before any SQL runs.
        if (config.pkProperty == null) {
            throw new UnsupportedOperationException(config.tablename + " has no primary key column");
        }
        return quote(config.pkProperty.columnName);
    }

    private static void bindKey(DatabaseStatement stmt, int index, Object key) {
        // Long and Integer keys are bound as integers; any other key, such as a String, is bound
        // as its String.valueOf text.
        if (key instanceof Long || key instanceof Integer) {
            stmt.bindLong(index, ((Number) key).longValue());
        } else {
            stmt.bindString(index, String.valueOf(key));
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String placeholders(int count) {
        // Alternates "?" and ",": count 3 gives the 5-char array ",,,,," whose even slots become
        // '?', giving "?,?,?"; count must be at least 1.
        char[] marks = new char[count * 2 - 1];
        Arrays.fill(marks, ',');
        for (int i = 0; i < marks.length; i += 2) {
            marks[i] = '?';
        }
        return new String(marks);
    }

    private static void appendColumns(StringBuilder sb, String[] columns, String prefix) {
        for (int i = 0; i < columns.length; i++) {
            // prefix is "T." for SELECT lists and empty for INSERT column lists.
            sb.append(i == 0 ? "" : ",").append(prefix).append(quote(columns[i]));
        }
    }
}
