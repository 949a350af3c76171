/*
 * Maps SleepOriginData objects to the SLEEP_ORIGIN_DATA table for the sqliteaccess DAO base class.
 * Properties gives each field its column position, createTable builds the matching schema,
 * bindValues writes an entity into an insert or update statement and readEntity reads one back
 * from a cursor. All of these must keep the same column order: property ordinal n is bind index
 * n+1 and cursor column offset+n. The key is the string id, which the entity carries itself rather
 * than taking from SQLite.
 */
package com.calrovia.component.devicemanager.data.sleep.db.entity;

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
 * DAO for table "SLEEP_ORIGIN_DATA".
 */
public class SleepOriginDataDao extends LSAbstractDao<SleepOriginData, String> {

    public static final String TABLENAME = "SLEEP_ORIGIN_DATA";

    /**
     * Ordinals 0 to 11 follow the CREATE TABLE column order; the true flag marks Id as the primary
     * key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property MeasurementTime = new Property(3, long.class, "measurementTime", false, "MEASUREMENT_TIME");
        public final static Property DataLen = new Property(4, int.class, "dataLen", false, "DATA_LEN");
        public final static Property HexData = new Property(5, String.class, "hexData", false, "HEX_DATA");
        public final static Property TimeOffset = new Property(6, int.class, "timeOffset", false, "TIME_OFFSET");
        public final static Property Processed = new Property(7, boolean.class, "processed", false, "PROCESSED");
        public final static Property Platform = new Property(8, String.class, "platform", false, "PLATFORM");
        public final static Property AppKey = new Property(9, String.class, "appKey", false, "APP_KEY");
        public final static Property Model = new Property(10, String.class, "model", false, "MODEL");
        public final static Property SoftwareVersion = new Property(11, String.class, "softwareVersion", false, "SOFTWARE_VERSION");
    }

    public SleepOriginDataDao(DaoConfig config) {
        super(config);
    }

    public SleepOriginDataDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, SQLite skips creation on an existing table instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields get NOT NULL columns and String fields may be null; PROCESSED holds the
        // boolean as an integer.
        db.execSQL("CREATE TABLE " + constraint + "\"SLEEP_ORIGIN_DATA\" (" +
                "\"ID\" TEXT PRIMARY KEY," +
                "\"USER_ID\" INTEGER NOT NULL," +
                "\"DEVICE_ID\" TEXT," +
                "\"MEASUREMENT_TIME\" INTEGER NOT NULL," +
                "\"DATA_LEN\" INTEGER NOT NULL," +
                "\"HEX_DATA\" TEXT," +
                "\"TIME_OFFSET\" INTEGER NOT NULL," +
                "\"PROCESSED\" INTEGER NOT NULL," +
                "\"PLATFORM\" TEXT," +
                "\"APP_KEY\" TEXT," +
                "\"MODEL\" TEXT," +
                "\"SOFTWARE_VERSION\" TEXT" + ");");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SleepOriginData entity) {
        // Null strings are left unbound below and bind as NULL; clearing first stops a value from
        // an earlier use of the statement staying in that slot.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            // Bind indexes are one based, so Id at ordinal 0 binds at index 1.
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        stmt.bindLong(4, entity.getMeasurementTime());
        stmt.bindLong(5, entity.getDataLen());
        String hexData = entity.getHexData();
        if (hexData != null) {
            stmt.bindString(6, hexData);
        }
        stmt.bindLong(7, entity.getTimeOffset());
        // The boolean is written as 1 or 0, and readEntity turns any non-zero value back into
        // true.
        stmt.bindLong(8, entity.isProcessed() ? 1L : 0L);
        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(9, platform);
        }
        String appKey = entity.getAppKey();
        if (appKey != null) {
            stmt.bindString(10, appKey);
        }
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(11, model);
        }
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(12, softwareVersion);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SleepOriginData entity) {
        // Wraps the raw statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SleepOriginData readEntity(Cursor cursor, int offset) {
        SleepOriginData entity = new SleepOriginData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SleepOriginData entity, int offset) {
        // Each nullable text column is checked with isNull before reading; primitive columns are
        // read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeasurementTime(cursor.getLong(offset + 3));
        entity.setDataLen(cursor.getInt(offset + 4));
        entity.setHexData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimeOffset(cursor.getInt(offset + 6));
        entity.setProcessed(cursor.getShort(offset + 7) != 0);
        entity.setPlatform(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAppKey(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setModel(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSoftwareVersion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final String updateKeyAfterInsert(SleepOriginData entity, long rowId) {
        // The SQLite row id is ignored because the key is the entity's own string id, set before
        // insert.
        return entity.getId();
    }

    @Override
    public String getKey(SleepOriginData entity) {
        // A null entity returns null instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(SleepOriginData entity) {
        // Unlike getKey, this dereferences the entity, so a null entity throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
