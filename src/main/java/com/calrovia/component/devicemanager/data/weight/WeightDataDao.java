/*
 * Maps WeightData objects to and from rows of the WEIGHT_DATA table for the LSAbstractDao base
 * class. Properties gives each column's index, Java field and column name, createTable builds the
 * table, bindValues writes an entity into a statement and readEntity reads a cursor row back. The
 * text dbId is the primary key, so the key methods return it and insertion never takes a key from
 * the SQLite row id. Column order must agree in four places: Properties, createTable, bindValues
 * (1-based) and readEntity (0-based from offset).
 */
package com.calrovia.component.devicemanager.data.weight;

import com.calrovia.component.devicemanager.bean.datareceive.WeightData;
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
 * DAO for table "WEIGHT_DATA".
 */
public class WeightDataDao extends LSAbstractDao<WeightData, String> {

    /**
     * Must match the table name spelled out in createTable.
     */
    public static final String TABLENAME = "WEIGHT_DATA";

    /**
     * Ordinals 0 to 15 equal the cursor offsets in readEntity and are one less than the bind
     * indexes in bindValues; only DbId has the primary-key flag (fourth argument true).
     */
    public static class Properties {
        public final static Property DbId = new Property(0, String.class, "dbId", true, "DB_ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property BroadcastId = new Property(2, String.class, "broadcastId", false, "BROADCAST_ID");
        public final static Property UserId = new Property(3, long.class, "userId", false, "USER_ID");
        public final static Property MeasurementTime = new Property(4, long.class, "measurementTime", false, "MEASUREMENT_TIME");
        public final static Property UserNo = new Property(5, int.class, "userNo", false, "USER_NO");
        public final static Property Weight = new Property(6, double.class, "weight", false, "WEIGHT");
        public final static Property Bmi = new Property(7, double.class, "bmi", false, "BMI");
        public final static Property Pbf = new Property(8, double.class, "pbf", false, "PBF");
        public final static Property Bone = new Property(9, double.class, "bone", false, "BONE");
        public final static Property Water = new Property(10, double.class, "water", false, "WATER");
        public final static Property Muscle = new Property(11, double.class, "muscle", false, "MUSCLE");
        public final static Property WeightLevel = new Property(12, double.class, "weightLevel", false, "WEIGHT_LEVEL");
        public final static Property Resistance50K = new Property(13, double.class, "resistance50K", false, "RESISTANCE50_K");
        public final static Property Resistance5K = new Property(14, double.class, "resistance5K", false, "RESISTANCE5_K");
        public final static Property Processed = new Property(15, boolean.class, "processed", false, "PROCESSED");
    }

    public WeightDataDao(DaoConfig config) {
        super(config);
    }

    public WeightDataDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement can run on every open without error, while false fails
     * when the table already exists. Only the three text columns allow NULL; the numeric and
     * boolean columns are NOT NULL because their Java fields are primitives and always have a
     * value.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WEIGHT_DATA\" (" +
                "\"DB_ID\" TEXT PRIMARY KEY," +
                "\"DEVICE_ID\" TEXT," +
                "\"BROADCAST_ID\" TEXT," +
                "\"USER_ID\" INTEGER NOT NULL," +
                "\"MEASUREMENT_TIME\" INTEGER NOT NULL," +
                "\"USER_NO\" INTEGER NOT NULL," +
                "\"WEIGHT\" REAL NOT NULL," +
                "\"BMI\" REAL NOT NULL," +
                "\"PBF\" REAL NOT NULL," +
                "\"BONE\" REAL NOT NULL," +
                "\"WATER\" REAL NOT NULL," +
                "\"MUSCLE\" REAL NOT NULL," +
                "\"WEIGHT_LEVEL\" REAL NOT NULL," +
                "\"RESISTANCE50_K\" REAL NOT NULL," +
                "\"RESISTANCE5_K\" REAL NOT NULL," +
                "\"PROCESSED\" INTEGER NOT NULL" + ");");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WeightData entity) {
        // Clearing first means a reused statement cannot keep the previous entity's string where
        // the current one is null; any column whose bind is skipped below stays NULL.
        stmt.clearBindings();
        String dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindString(1, dbId);
        }
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
        String broadcastId = entity.getBroadcastId();
        if (broadcastId != null) {
            stmt.bindString(3, broadcastId);
        }
        stmt.bindLong(4, entity.getUserId());
        stmt.bindLong(5, entity.getMeasurementTime());
        stmt.bindLong(6, entity.getUserNo());
        stmt.bindDouble(7, entity.getWeight());
        stmt.bindDouble(8, entity.getBmi());
        stmt.bindDouble(9, entity.getPbf());
        stmt.bindDouble(10, entity.getBone());
        stmt.bindDouble(11, entity.getWater());
        stmt.bindDouble(12, entity.getMuscle());
        stmt.bindDouble(13, entity.getWeightLevel());
        stmt.bindDouble(14, entity.getResistance50K());
        stmt.bindDouble(15, entity.getResistance5K());
        // The boolean is stored as 1 or 0 in the INTEGER column; readEntity turns any nonzero
        // value back into true.
        stmt.bindLong(16, entity.isProcessed() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WeightData entity) {
        // Wraps the raw statement so both overloads share one binding order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column at the given offset, so the entity's columns may start after
        // others in a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public WeightData readEntity(Cursor cursor, int offset) {
        WeightData entity = new WeightData();
        // Fills the new entity through the three-argument overload so both read paths use one
        // mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WeightData entity, int offset) {
        // Only the string columns are checked for NULL; the numeric columns are read directly
        // because the schema forbids NULL in them.
        entity.setDbId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBroadcastId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.getLong(offset + 3));
        entity.setMeasurementTime(cursor.getLong(offset + 4));
        entity.setUserNo(cursor.getInt(offset + 5));
        entity.setWeight(cursor.getDouble(offset + 6));
        entity.setBmi(cursor.getDouble(offset + 7));
        entity.setPbf(cursor.getDouble(offset + 8));
        entity.setBone(cursor.getDouble(offset + 9));
        entity.setWater(cursor.getDouble(offset + 10));
        entity.setMuscle(cursor.getDouble(offset + 11));
        entity.setWeightLevel(cursor.getDouble(offset + 12));
        entity.setResistance50K(cursor.getDouble(offset + 13));
        entity.setResistance5K(cursor.getDouble(offset + 14));
        // Any nonzero value becomes true: 1 gives true, 0 gives false.
        entity.setProcessed(cursor.getShort(offset + 15) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(WeightData entity, long rowId) {
        // The row id is ignored because the key is the text dbId, which the entity already
        // carries.
        return entity.getDbId();
    }

    @Override
    public String getKey(WeightData entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getDbId() : null;
    }

    @Override
    public boolean hasKey(WeightData entity) {
        // Unlike getKey this dereferences the entity, so it needs a non-null argument.
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update by key, which WeightDataManager.setWeightDataProcessedByIds uses.
        return true;
    }
}
