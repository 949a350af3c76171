/*
 * Overrides the row-mapping hooks of LSAbstractDao for StepData and the STEP_DATA table. Fields
 * and columns are tied only by position, the same in Properties, createTable, bindValues and
 * readEntity. ID is an INTEGER PRIMARY KEY, so SQLite assigns it when an entity is inserted with a
 * null id, and updateKeyAfterInsert writes it back into the object. Every other column is NOT
 * NULL, so unset fields are stored as 0 rather than NULL.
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
 * DAO for table "STEP_DATA".
 */
public class StepDataDao extends LSAbstractDao<StepData, Long> {

    public static final String TABLENAME = "STEP_DATA";

    public static class Properties {
        /**
         * The ordinal is the column's position and readEntity offset; the bind index is one
         * higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property Step = new Property(2, int.class, "step", false, "STEP");
        public final static Property Distance = new Property(3, int.class, "distance", false, "DISTANCE");
        public final static Property Calories = new Property(4, double.class, "calories", false, "CALORIES");
        public final static Property MeasureTime = new Property(5, long.class, "measureTime", false, "MEASURE_TIME");
    }

    public StepDataDao(DaoConfig config) {
        super(config);
    }

    public StepDataDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ifNotExists true makes the call a no-op on an existing table; false makes SQLite fail if
        // STEP_DATA exists.
        db.execSQL("CREATE TABLE " + constraint + "\"STEP_DATA\" (" +
                "\"ID\" INTEGER PRIMARY KEY," +
                "\"USER_ID\" INTEGER NOT NULL," +
                "\"STEP\" INTEGER NOT NULL," +
                "\"DISTANCE\" INTEGER NOT NULL," +
                "\"CALORIES\" REAL NOT NULL," +
                "\"MEASURE_TIME\" INTEGER NOT NULL" + ");");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StepData entity) {
        // Clearing resets all parameters to NULL, so an id left unbound below cannot keep a value
        // from the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left NULL so SQLite picks the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // userId is a primitive long, so an entity whose user was never set is stored with USER_ID
        // 0.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getStep());
        stmt.bindLong(4, entity.getDistance());
        stmt.bindDouble(5, entity.getCalories());
        // Stored exactly as the entity holds it; no unit conversion happens here.
        stmt.bindLong(6, entity.getMeasureTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StepData entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the cursor; the key is the first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StepData readEntity(Cursor cursor, int offset) {
        StepData entity = new StepData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StepData entity, int offset) {
        // Only ID is checked for NULL; the remaining columns are NOT NULL and read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setStep(cursor.getInt(offset + 2));
        entity.setDistance(cursor.getInt(offset + 3));
        entity.setCalories(cursor.getDouble(offset + 4));
        entity.setMeasureTime(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(StepData entity, long rowId) {
        // Stores the new rowid in the entity, e.g. rowId 12 makes getId() return 12, so later
        // updates and deletes by key find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StepData entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(StepData entity) {
        // Throws NullPointerException for a null entity, while getKey returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
