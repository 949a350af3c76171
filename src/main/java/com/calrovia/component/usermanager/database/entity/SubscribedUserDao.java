/*
 * Maps SubscribedUser entities to the seven-column SUBSCRIBED_USER table. Property ordinals,
 * 0-based cursor offsets and 1-based statement bind indexes all follow the same column order, so
 * bind index equals ordinal plus one. The static createTable and dropTable methods issue the DDL.
 * The two bindValues overloads write the same columns for the two statement types, and the
 * readEntity methods rebuild an entity or refresh one in place. The id column is the key, and it
 * is filled from the insert's row id.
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
 * DAO for table "SUBSCRIBED_USER".
 */
public class SubscribedUserDao extends LSAbstractDao<SubscribedUser, Long> {

    public static final String TABLENAME = "SUBSCRIBED_USER";

    /**
     * Properties of entity SubscribedUser.
     */
    public static class Properties {
        /**
         * The first argument is the column position: readEntity reads ordinal N at offset+N and
         * bindValues binds it at index N+1. Only Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property SubscribedUserId = new Property(2, Long.class, "subscribedUserId", false, "SUBSCRIBED_USER_ID");
        public final static Property Created = new Property(3, Date.class, "created", false, "CREATED");
        /**
         * Updated, UploadFlag and Deleted are primitives, so they match the NOT NULL columns and
         * are always bound. The three fields above are nullable wrappers.
         */
        public final static Property Updated = new Property(4, long.class, "updated", false, "UPDATED");
        public final static Property UploadFlag = new Property(5, boolean.class, "uploadFlag", false, "UPLOAD_FLAG");
        public final static Property Deleted = new Property(6, boolean.class, "deleted", false, "DELETED");
    }


    public SubscribedUserDao(DaoConfig config) {
        super(config);
    }

    public SubscribedUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it again
        // on an existing table does not raise an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // In SQLite, ID INTEGER PRIMARY KEY aliases the rowid. If a row is inserted with no id
        // bound, SQLite assigns one, which updateKeyAfterInsert then copies into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIBED_USER\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"SUBSCRIBED_USER_ID\" INTEGER," + // 2: subscribedUserId
                "\"CREATED\" INTEGER," + // 3: created
                "\"UPDATED\" INTEGER NOT NULL ," + // 4: updated
                "\"UPLOAD_FLAG\" INTEGER NOT NULL ," + // 5: uploadFlag
                "\"DELETED\" INTEGER NOT NULL );"); // 6: deleted
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIBED_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SubscribedUser entity) {
        // Clearing resets every parameter to NULL. Null id, userId, subscribedUserId or created
        // are skipped below, so they end up stored as NULL instead of keeping the previous
        // entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        Long subscribedUserId = entity.getSubscribedUserId();
        if (subscribedUserId != null) {
            stmt.bindLong(3, subscribedUserId);
        }

        java.util.Date created = entity.getCreated();
        if (created != null) {
            // The date is stored as epoch milliseconds, and readEntity rebuilds it with new
            // Date(millis).
            stmt.bindLong(4, created.getTime());
        }
        stmt.bindLong(5, entity.getUpdated());
        // Booleans are stored as 1 or 0, and reading treats any nonzero value as true.
        stmt.bindLong(6, entity.getUploadFlag() ? 1L : 0L);
        stmt.bindLong(7, entity.getDeleted() ? 1L : 0L);
    }

    /**
     * Binds the same columns as the DatabaseStatement overload above, for the SQLiteStatement
     * type. A column change must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SubscribedUser entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        Long subscribedUserId = entity.getSubscribedUserId();
        if (subscribedUserId != null) {
            stmt.bindLong(3, subscribedUserId);
        }

        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(4, created.getTime());
        }
        stmt.bindLong(5, entity.getUpdated());
        stmt.bindLong(6, entity.getUploadFlag() ? 1L : 0L);
        stmt.bindLong(7, entity.getDeleted() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset+0, and a NULL there returns null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SubscribedUser readEntity(Cursor cursor, int offset) {
        // Each entity column is read at offset plus its ordinal. With offset 0, id comes from
        // column 0 and deleted from column 6. A NULL in a nullable column gives null, and created
        // becomes a Date only when it is present.
        SubscribedUser entity = new SubscribedUser( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // subscribedUserId
                cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // created
                cursor.getLong(offset + 4), // updated
                cursor.getShort(offset + 5) != 0, // uploadFlag
                cursor.getShort(offset + 6) != 0 // deleted
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SubscribedUser entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSubscribedUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCreated(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setUpdated(cursor.getLong(offset + 4));
        entity.setUploadFlag(cursor.getShort(offset + 5) != 0);
        entity.setDeleted(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(SubscribedUser entity, long rowId) {
        // The row id returned by the insert becomes the entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SubscribedUser entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SubscribedUser entity) {
        // True once an id has been assigned, for example after an insert through
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
