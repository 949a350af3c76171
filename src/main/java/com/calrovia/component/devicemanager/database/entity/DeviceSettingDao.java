/*
 * Maps DeviceSetting objects to rows of the DEVICE_SETTING table and back, following the same
 * LSAbstractDao pattern as DeviceDao. createTable defines seven columns, bindValues fills the
 * matching seven parameters, and readEntity reads them back from a cursor starting at an offset.
 * The Properties ordinals, the column order, the bind index minus one and the cursor offset must
 * agree. DEVICE_ID is a plain nullable column with no index or foreign key declared here, so
 * nothing in the schema limits how many settings one device has. The caller-chosen string id is
 * the primary key.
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
 * DAO for table "DEVICE_SETTING".
 */
public class DeviceSettingDao extends LSAbstractDao<DeviceSetting, String> {

    public static final String TABLENAME = "DEVICE_SETTING";

    /**
     * Query descriptors whose ordinals match the column order below. Only Id is flagged true,
     * matching the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property SettingClass = new Property(2, String.class, "settingClass", false, "SETTING_CLASS");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Updated = new Property(4, long.class, "updated", false, "UPDATED");
        public final static Property UploadFlag = new Property(5, boolean.class, "uploadFlag", false, "UPLOAD_FLAG");
        public final static Property Deleted = new Property(6, boolean.class, "deleted", false, "DELETED");
    }

    public DeviceSettingDao(DaoConfig config) {
        super(config);
    }

    public DeviceSettingDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * ifNotExists adds IF NOT EXISTS so the call does not fail on an existing table, while without
     * it an existing table makes the statement fail. UPDATED, UPLOAD_FLAG and DELETED come from
     * primitive fields and are NOT NULL, and the string columns may be NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_SETTING\" (" +
                "\"ID\" TEXT PRIMARY KEY," +
                "\"DEVICE_ID\" TEXT," +
                "\"SETTING_CLASS\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"UPDATED\" INTEGER NOT NULL," +
                "\"UPLOAD_FLAG\" INTEGER NOT NULL," +
                "\"DELETED\" INTEGER NOT NULL" + ");");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceSetting entity) {
        // Earlier bindings are cleared first because null strings are skipped below, and they must
        // end up as SQL NULL rather than a previous row's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
        String settingClass = entity.getSettingClass();
        if (settingClass != null) {
            stmt.bindString(3, settingClass);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        // The two flags that follow are stored as 1 or 0 and read back as true for any non-zero
        // value.
        stmt.bindLong(5, entity.getUpdated());
        stmt.bindLong(6, entity.isUploadFlag() ? 1L : 0L);
        stmt.bindLong(7, entity.isDeleted() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceSetting entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DeviceSetting readEntity(Cursor cursor, int offset) {
        DeviceSetting entity = new DeviceSetting();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceSetting entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSettingClass(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdated(cursor.getLong(offset + 4));
        entity.setUploadFlag(cursor.getShort(offset + 5) != 0);
        entity.setDeleted(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(DeviceSetting entity, long rowId) {
        // The caller assigns the id, so the insert's row id is not used as the key.
        return entity.getId();
    }

    @Override
    public String getKey(DeviceSetting entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DeviceSetting entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
