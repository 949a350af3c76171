/*
 * Overrides the row-mapping hooks of LSAbstractDao for MobileStep and the MOBILE_STEP table,
 * matching columns to fields purely by position. ID is an INTEGER PRIMARY KEY, which in SQLite is
 * an alias for the rowid. An entity inserted with a null id therefore gets a key from SQLite, and
 * updateKeyAfterInsert copies it back into the object. All other fields are primitives with NOT
 * NULL columns, so only the key can be null.
 */
package com.calrovia.component.devicemanager.database.entity;

import com.calrovia.foundation.sqliteaccess.AbstractDaoSession;
import com.calrovia.foundation.sqliteaccess.Property;
import com.calrovia.foundation.sqliteaccess.database.Database;
import com.calrovia.foundation.sqliteaccess.database.DatabaseStatement;
import com.calrovia.foundation.sqliteaccess.database.StandardDatabaseStatement;
import com.calrovia.foundation.sqliteaccess.ext.LSAbstractDao;
import com.calrovia.foundation.sqliteaccess.internal.DaoConfig;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteStatement;

/**
 * DAO for table "MOBILE_STEP".
 */
public class MobileStepDao extends LSAbstractDao<MobileStep, Long> {

    public static final String TABLENAME = "MOBILE_STEP";

    public static class Properties {
        /**
         * The ordinal is the column's position in createTable and its readEntity offset, and one
         * less than its bind index; a new property must keep all three in step.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property TotalStep = new Property(1, int.class, "totalStep", false, "TOTAL_STEP");
        public final static Property CacheStep = new Property(2, int.class, "cacheStep", false, "CACHE_STEP");
        public final static Property LastCacheStep = new Property(3, int.class, "lastCacheStep", false, "LAST_CACHE_STEP");
        public final static Property CacheDistance = new Property(4, int.class, "cacheDistance", false, "CACHE_DISTANCE");
        public final static Property CacheCalories = new Property(5, double.class, "cacheCalories", false, "CACHE_CALORIES");
        public final static Property CalTime = new Property(6, long.class, "calTime", false, "CAL_TIME");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property FirstData = new Property(8, boolean.class, "firstData", false, "FIRST_DATA");
    }

    public MobileStepDao(DaoConfig config) {
        super(config);
    }

    public MobileStepDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IF NOT EXISTS is added only when ifNotExists is true; without it, creating an existing
        // table makes SQLite fail.
        db.execSQL("CREATE TABLE " + constraint + "\"MOBILE_STEP\" (" +
                "\"ID\" INTEGER PRIMARY KEY," +
                "\"TOTAL_STEP\" INTEGER NOT NULL," +
                "\"CACHE_STEP\" INTEGER NOT NULL," +
                "\"LAST_CACHE_STEP\" INTEGER NOT NULL," +
                "\"CACHE_DISTANCE\" INTEGER NOT NULL," +
                "\"CACHE_CALORIES\" REAL NOT NULL," +
                "\"CAL_TIME\" INTEGER NOT NULL," +
                "\"UPDATE_TIME\" INTEGER NOT NULL," +
                "\"FIRST_DATA\" INTEGER NOT NULL" + ");");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MobileStep entity) {
        // Resets every parameter to NULL first; the id is the only parameter that may be left
        // unbound, and a stale id from an earlier entity would otherwise be reused.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite then assigns the next rowid; a non-null id
        // inserts or updates that exact row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // int fields are bound through bindLong, since the statement has no narrower integer
        // binding.
        stmt.bindLong(2, entity.getTotalStep());
        stmt.bindLong(3, entity.getCacheStep());
        stmt.bindLong(4, entity.getLastCacheStep());
        stmt.bindLong(5, entity.getCacheDistance());
        stmt.bindDouble(6, entity.getCacheCalories());
        stmt.bindLong(7, entity.getCalTime());
        stmt.bindLong(8, entity.getUpdateTime());
        // true is stored as 1 and false as 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(9, entity.isFirstData() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MobileStep entity) {
        // Wraps the raw WCDB statement so both statement types share the one binding routine
        // above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity starts in the cursor; the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MobileStep readEntity(Cursor cursor, int offset) {
        MobileStep entity = new MobileStep();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MobileStep entity, int offset) {
        // Only the key column can be NULL; the other columns are NOT NULL and are read straight
        // into primitives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTotalStep(cursor.getInt(offset + 1));
        entity.setCacheStep(cursor.getInt(offset + 2));
        entity.setLastCacheStep(cursor.getInt(offset + 3));
        entity.setCacheDistance(cursor.getInt(offset + 4));
        entity.setCacheCalories(cursor.getDouble(offset + 5));
        entity.setCalTime(cursor.getLong(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
        entity.setFirstData(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MobileStep entity, long rowId) {
        // Copies the SQLite rowid into the entity; for example, inserting an entity with a null id
        // that gets rowid 7 leaves getId() returning 7, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MobileStep entity) {
        // Null-safe, unlike hasKey, which throws NullPointerException when the entity is null.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MobileStep entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that stored rows of this table may be updated.
        return true;
    }
}
