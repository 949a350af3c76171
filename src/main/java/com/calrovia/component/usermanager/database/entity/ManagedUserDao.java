/*
 * Maps ManagedUser to the MANAGED_USER table: it creates the table, binds an entity's fields to
 * statement slots for inserts and updates, and reads rows back from cursors. Column order is fixed
 * at id, manager, user, updated, upload flag, deleted, and the Properties ordinals, the 1-based
 * bind slots and the cursor offsets all follow it, so a column change must touch each of them.
 */
package com.calrovia.component.usermanager.database.entity;

import com.calrovia.foundation.sqliteaccess.Property;
import com.calrovia.foundation.sqliteaccess.database.Database;
import com.calrovia.foundation.sqliteaccess.database.DatabaseStatement;
import com.calrovia.foundation.sqliteaccess.ext.LSAbstractDao;
import com.calrovia.foundation.sqliteaccess.internal.DaoConfig;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table "MANAGED_USER".
 */
public class ManagedUserDao extends LSAbstractDao<ManagedUser, Long> {

    public static final String TABLENAME = "MANAGED_USER";

    /**
     * Properties of entity ManagedUser.
     */
    public static class Properties {
        /**
         * The first number is the column index, and true marks id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ManagerId = new Property(1, long.class, "managerId", false, "MANAGER_ID");
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property Updated = new Property(3, long.class, "updated", false, "UPDATED");
        public final static Property UploadFlag = new Property(4, boolean.class, "uploadFlag", false, "UPLOAD_FLAG");
        public final static Property Deleted = new Property(5, boolean.class, "deleted", false, "DELETED");
    }


    public ManagedUserDao(DaoConfig config) {
        super(config);
    }

    public ManagedUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID INTEGER PRIMARY KEY makes the id the SQLite row id, so a row inserted with no id gets
        // a new one; booleans are stored as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"MANAGED_USER\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"MANAGER_ID\" INTEGER NOT NULL," + // 1: managerId
                "\"USER_ID\" INTEGER NOT NULL," + // 2: userId
                "\"UPDATED\" INTEGER NOT NULL," + // 3: updated
                "\"UPLOAD_FLAG\" INTEGER NOT NULL," + // 4: uploadFlag
                "\"DELETED\" INTEGER NOT NULL);"); // 5: deleted
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MANAGED_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ManagedUser entity) {
        // Clearing first leaves slot 1 NULL when the id is null, instead of the previous entity's
        // id, so SQLite assigns a fresh row id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getManagerId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getUpdated());
        stmt.bindLong(5, entity.getUploadFlag() ? 1L : 0L);
        stmt.bindLong(6, entity.getDeleted() ? 1L : 0L);
    }

    /**
     * Same binding for the other statement type; the two must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ManagedUser entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getManagerId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getUpdated());
        stmt.bindLong(5, entity.getUploadFlag() ? 1L : 0L);
        stmt.bindLong(6, entity.getDeleted() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; the id sits at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ManagedUser readEntity(Cursor cursor, int offset) {
        // Any nonzero value in a flag column reads as true, e.g. 1 gives true and 0 false; the
        // other columns are NOT NULL, so they are read without null checks.
        ManagedUser entity = new ManagedUser( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // managerId
                cursor.getLong(offset + 2), // userId
                cursor.getLong(offset + 3), // updated
                cursor.getShort(offset + 4) != 0, // uploadFlag
                cursor.getShort(offset + 5) != 0 // deleted
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ManagedUser entity, int offset) {
        // Fills an existing entity instead of building a new one, with the same column mapping.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setManagerId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setUpdated(cursor.getLong(offset + 3));
        entity.setUploadFlag(cursor.getShort(offset + 4) != 0);
        entity.setDeleted(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(ManagedUser entity, long rowId) {
        // Writes the new row id back so later updates and deletes by key reach this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ManagedUser entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * A row counts as keyed once its id is set, whether by the caller or after insert.
     */
    @Override
    public boolean hasKey(ManagedUser entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
