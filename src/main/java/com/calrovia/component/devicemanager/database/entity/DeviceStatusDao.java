/*
 * Maps DeviceStatus objects to the DEVICE_STATUS table, keyed by device id so the table holds at
 * most one row per device. createTable, bindValues and readEntity share one four-column order
 * (device id, battery, status, updated), which the Properties ordinals mirror. The three numeric
 * columns are NOT NULL and always bound, so the device id is the only value bindValues can leave
 * as NULL.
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
 * DAO for table "DEVICE_STATUS".
 */
public class DeviceStatusDao extends LSAbstractDao<DeviceStatus, String> {

    public static final String TABLENAME = "DEVICE_STATUS";

    public static class Properties {
        /**
         * DeviceId is the only property flagged true and is the PRIMARY KEY column, so the device
         * id itself is the entity key.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property Battery = new Property(1, int.class, "battery", false, "BATTERY");
        public final static Property Status = new Property(2, int.class, "status", false, "STATUS");
        public final static Property Updated = new Property(3, long.class, "updated", false, "UPDATED");
    }

    public DeviceStatusDao(DaoConfig config) {
        super(config);
    }

    public DeviceStatusDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false, an existing DEVICE_STATUS table makes this statement fail.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_STATUS\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY," +
                "\"BATTERY\" INTEGER NOT NULL," +
                "\"STATUS\" INTEGER NOT NULL," +
                "\"UPDATED\" INTEGER NOT NULL" + ");");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceStatus entity) {
        // Bindings are cleared so that a null device id becomes SQL NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }
        // Sentinel values such as -1 for battery or status are stored unchanged as ordinary
        // integers.
        stmt.bindLong(2, entity.getBattery());
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getUpdated());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceStatus entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DeviceStatus readEntity(Cursor cursor, int offset) {
        DeviceStatus entity = new DeviceStatus();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceStatus entity, int offset) {
        // Columns are read in the order they were bound: offset + 0 is the device id, + 1 the
        // battery, + 2 the status and + 3 updated.
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBattery(cursor.getInt(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setUpdated(cursor.getLong(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(DeviceStatus entity, long rowId) {
        // The key is the device id already on the entity, and the row id from the insert is not
        // used.
        return entity.getDeviceId();
    }

    @Override
    public String getKey(DeviceStatus entity) {
        return entity != null ? entity.getDeviceId() : null;
    }

    @Override
    public boolean hasKey(DeviceStatus entity) {
        return entity.getDeviceId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
