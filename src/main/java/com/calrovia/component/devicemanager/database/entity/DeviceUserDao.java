/*
 * Overrides the row-mapping hooks of LSAbstractDao so DeviceUser objects become rows of the
 * DEVICE_USER table and rows become DeviceUser objects again. Each column is addressed only by
 * position. The ordinal in Properties, the column order in createTable, the bind index minus one
 * in bindValues and the cursor offset in readEntity must all agree. A new column therefore goes
 * into all four places at the same position. The key is the text ID that the entity already
 * carries; SQLite does not generate it.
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
 * DAO for table "DEVICE_USER".
 */
public class DeviceUserDao extends LSAbstractDao<DeviceUser, String> {

    public static final String TABLENAME = "DEVICE_USER";

    /**
     * The first argument of each Property is its column ordinal, which is the readEntity offset
     * and the bind index minus one. Id is the only property flagged as primary key; the last
     * argument is the quoted column name used in createTable.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property UserNo = new Property(3, int.class, "userNo", false, "USER_NO");
        public final static Property Nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
        public final static Property Headimg = new Property(5, String.class, "headimg", false, "HEADIMG");
        public final static Property Weight = new Property(6, double.class, "weight", false, "WEIGHT");
        public final static Property Updated = new Property(7, long.class, "updated", false, "UPDATED");
        public final static Property UploadFlag = new Property(8, boolean.class, "uploadFlag", false, "UPLOAD_FLAG");
        public final static Property Deleted = new Property(9, boolean.class, "deleted", false, "DELETED");
    }

    public DeviceUserDao(DaoConfig config) {
        super(config);
    }

    public DeviceUserDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement is a no-op on an existing table; with false SQLite
        // raises an error if DEVICE_USER already exists. Object-typed fields get nullable columns,
        // primitive fields get NOT NULL, and booleans are stored as INTEGER 0/1.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_USER\" (" +
                "\"ID\" TEXT PRIMARY KEY," +
                "\"DEVICE_ID\" TEXT," +
                "\"USER_ID\" INTEGER," +
                "\"USER_NO\" INTEGER NOT NULL," +
                "\"NICKNAME\" TEXT," +
                "\"HEADIMG\" TEXT," +
                "\"WEIGHT\" REAL NOT NULL," +
                "\"UPDATED\" INTEGER NOT NULL," +
                "\"UPLOAD_FLAG\" INTEGER NOT NULL," +
                "\"DELETED\" INTEGER NOT NULL" + ");");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceUser entity) {
        // Null fields are skipped below rather than bound, so clearing first resets every
        // parameter to NULL; without it a reused statement would keep the previous entity's value
        // for a field that is now null.
        stmt.clearBindings();
        String id = entity.getId();
        // A null id leaves parameter 1 unbound, so ID is written as NULL.
        if (id != null) {
            stmt.bindString(1, id);
        }
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
        // Primitive fields have NOT NULL columns and are bound without a null check.
        stmt.bindLong(4, entity.getUserNo());
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }
        String headimg = entity.getHeadimg();
        if (headimg != null) {
            stmt.bindString(6, headimg);
        }
        stmt.bindDouble(7, entity.getWeight());
        stmt.bindLong(8, entity.getUpdated());
        // Booleans go in as 1 or 0 and are read back by readEntity as "non-zero is true".
        stmt.bindLong(9, entity.isUploadFlag() ? 1L : 0L);
        stmt.bindLong(10, entity.isDeleted() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceUser entity) {
        // Wraps the raw WCDB statement so both statement types share the one binding routine
        // above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DeviceUser readEntity(Cursor cursor, int offset) {
        DeviceUser entity = new DeviceUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceUser entity, int offset) {
        // Nullable columns are checked with isNull so a NULL comes back as null in the
        // object-typed field; NOT NULL columns are read directly into primitives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUserNo(cursor.getInt(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeadimg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWeight(cursor.getDouble(offset + 6));
        entity.setUpdated(cursor.getLong(offset + 7));
        // Stored 1 gives true, 0 gives false; any other non-zero value also gives true.
        entity.setUploadFlag(cursor.getShort(offset + 8) != 0);
        entity.setDeleted(cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(DeviceUser entity, long rowId) {
        // rowId is ignored because the text key is not derived from SQLite's rowid; the entity is
        // left unchanged.
        return entity.getId();
    }

    @Override
    public String getKey(DeviceUser entity) {
        // getKey accepts null, but hasKey calls getId on its argument and throws
        // NullPointerException for a null entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DeviceUser entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that stored rows of this table may be updated.
        return true;
    }
}
