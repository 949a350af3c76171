/*
 * Maps User entities to and from rows of the USER table for the LSAbstractDao base class.
 * createTable and dropTable manage the schema, the two bindValues overloads write the 17 fields
 * into statement parameters, and the two readEntity methods read them back from a cursor. The
 * Properties ordinals, the column order in createTable, the bind parameter numbers (ordinal + 1)
 * and the cursor offsets all describe the same layout, so adding or moving a column means changing
 * all four together. Dates are stored as epoch milliseconds in INTEGER columns and booleans as 0
 * or 1.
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
 * DAO for table "USER".
 */
public class UserDao extends LSAbstractDao<User, Long> {

    /**
     * The SQL in createTable and dropTable spells the table name out instead of using this
     * constant, so renaming the table means editing all three.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.
     */
    public static class Properties {
        /**
         * The first Property argument is the column position, and the fourth marks the primary
         * key; Id is the only column with true there.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property CalroviaId = new Property(1, String.class, "calroviaId", false, "CALROVIA_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property HeadImg = new Property(3, String.class, "headImg", false, "HEAD_IMG");
        public final static Property Mobile = new Property(4, String.class, "mobile", false, "MOBILE");
        public final static Property Sex = new Property(5, int.class, "sex", false, "SEX");
        /**
         * Birthday is a nullable Date in the entity but an INTEGER of milliseconds in the table.
         */
        public final static Property Birthday = new Property(6, Date.class, "birthday", false, "BIRTHDAY");
        public final static Property Height = new Property(7, double.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(8, double.class, "weight", false, "WEIGHT");
        public final static Property Waist = new Property(9, double.class, "waist", false, "WAIST");
        public final static Property WeightUnit = new Property(10, int.class, "weightUnit", false, "WEIGHT_UNIT");
        public final static Property LengthUnit = new Property(11, int.class, "lengthUnit", false, "LENGTH_UNIT");
        public final static Property ClientId = new Property(12, String.class, "clientId", false, "CLIENT_ID");
        public final static Property Created = new Property(13, Date.class, "created", false, "CREATED");
        /**
         * Updated is a primitive long and NOT NULL, while Created is a nullable Date, so only
         * Created can be missing.
         */
        public final static Property Updated = new Property(14, long.class, "updated", false, "UPDATED");
        /**
         * The two boolean properties are kept as INTEGER 0 or 1.
         */
        public final static Property UploadFlag = new Property(15, boolean.class, "uploadFlag", false, "UPLOAD_FLAG");
        public final static Property Wechat = new Property(16, boolean.class, "wechat", false, "WECHAT");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the single-argument constructor, but also hands the session to the base class.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement leaves an existing table alone instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The order of columns here fixes the positions that bindValues numbers and readEntity
        // offsets rely on; the NOT NULL columns are exactly the ones backed by primitive fields,
        // which are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL," + // 0: id
                "\"CALROVIA_ID\" TEXT," + // 1: calroviaId
                "\"NAME\" TEXT," + // 2: name
                "\"HEAD_IMG\" TEXT," + // 3: headImg
                "\"MOBILE\" TEXT," + // 4: mobile
                "\"SEX\" INTEGER NOT NULL," + // 5: sex
                "\"BIRTHDAY\" INTEGER," + // 6: birthday
                "\"HEIGHT\" REAL NOT NULL," + // 7: height
                "\"WEIGHT\" REAL NOT NULL," + // 8: weight
                "\"WAIST\" REAL NOT NULL," + // 9: waist
                "\"WEIGHT_UNIT\" INTEGER NOT NULL," + // 10: weightUnit
                "\"LENGTH_UNIT\" INTEGER NOT NULL," + // 11: lengthUnit
                "\"CLIENT_ID\" TEXT," + // 12: clientId
                "\"CREATED\" INTEGER," + // 13: created
                "\"UPDATED\" INTEGER NOT NULL," + // 14: updated
                "\"UPLOAD_FLAG\" INTEGER NOT NULL," + // 15: uploadFlag
                "\"WECHAT\" INTEGER NOT NULL);"); // 16: wechat
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Bindings are cleared first because a null field is simply left unbound, so it must come
        // out as NULL rather than as the value of the entity bound before.
        stmt.clearBindings();
        // SQLite parameters start at 1, so column position 0 (ID) is parameter 1 and position 16
        // (WECHAT) is parameter 17.
        stmt.bindLong(1, entity.getId());

        String calroviaId = entity.getCalroviaId();
        // A null string is not bound, which stores NULL in the column.
        if (calroviaId != null) {
            stmt.bindString(2, calroviaId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(4, headImg);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }
        stmt.bindLong(6, entity.getSex());

        Date birthday = entity.getBirthday();
        if (birthday != null) {
            // The Date is stored as its millisecond count, so a birthday at 1000 ms after the
            // epoch is written as 1000.
            stmt.bindLong(7, birthday.getTime());
        }
        stmt.bindDouble(8, entity.getHeight());
        stmt.bindDouble(9, entity.getWeight());
        stmt.bindDouble(10, entity.getWaist());
        stmt.bindLong(11, entity.getWeightUnit());
        stmt.bindLong(12, entity.getLengthUnit());

        String clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindString(13, clientId);
        }

        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(14, created.getTime());
        }
        stmt.bindLong(15, entity.getUpdated());
        // true is written as 1 and false as 0, matching the != 0 test used when reading back.
        stmt.bindLong(16, entity.getUploadFlag() ? 1L : 0L);
        stmt.bindLong(17, entity.getWechat() ? 1L : 0L);
    }

    /**
     * Same binding for the WCDB statement type; the two overloads must stay identical or rows
     * would differ depending on which path writes them.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String calroviaId = entity.getCalroviaId();
        if (calroviaId != null) {
            stmt.bindString(2, calroviaId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(4, headImg);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }
        stmt.bindLong(6, entity.getSex());

        Date birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(7, birthday.getTime());
        }
        stmt.bindDouble(8, entity.getHeight());
        stmt.bindDouble(9, entity.getWeight());
        stmt.bindDouble(10, entity.getWaist());
        stmt.bindLong(11, entity.getWeightUnit());
        stmt.bindLong(12, entity.getLengthUnit());

        String clientId = entity.getClientId();
        if (clientId != null) {
            stmt.bindString(13, clientId);
        }

        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(14, created.getTime());
        }
        stmt.bindLong(15, entity.getUpdated());
        stmt.bindLong(16, entity.getUploadFlag() ? 1L : 0L);
        stmt.bindLong(17, entity.getWechat() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, which starts at offset in the cursor.
        return cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Arguments follow the User constructor's parameter order, and every index is relative to
        // offset so the row can start anywhere in the cursor; isNull checks turn NULL columns back
        // into null for the nullable fields.
        User entity = new User( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // calroviaId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headImg
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mobile
                cursor.getInt(offset + 5), // sex
                cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // birthday
                cursor.getDouble(offset + 7), // height
                cursor.getDouble(offset + 8), // weight
                cursor.getDouble(offset + 9), // waist
                cursor.getInt(offset + 10), // weightUnit
                cursor.getInt(offset + 11), // lengthUnit
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // clientId
                cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)), // created
                cursor.getLong(offset + 14), // updated
                cursor.getShort(offset + 15) != 0, // uploadFlag
                cursor.getShort(offset + 16) != 0 // wechat
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refills an existing entity from the cursor instead of creating a new one, with the same
        // column mapping.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCalroviaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeadImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSex(cursor.getInt(offset + 5));
        entity.setBirthday(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setHeight(cursor.getDouble(offset + 7));
        entity.setWeight(cursor.getDouble(offset + 8));
        entity.setWaist(cursor.getDouble(offset + 9));
        entity.setWeightUnit(cursor.getInt(offset + 10));
        entity.setLengthUnit(cursor.getInt(offset + 11));
        entity.setClientId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreated(cursor.isNull(offset + 13) ? null : new Date(cursor.getLong(offset + 13)));
        entity.setUpdated(cursor.getLong(offset + 14));
        // Any non-zero stored value reads back as true.
        entity.setUploadFlag(cursor.getShort(offset + 15) != 0);
        entity.setWechat(cursor.getShort(offset + 16) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // The new row id is copied into the entity; since ID is an INTEGER PRIMARY KEY, it is the
        // same value SQLite uses as the row id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // Only a null entity yields a null key, because the id field is a primitive long.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // Returns true for every entity, since a primitive long id cannot be absent; an id that
        // was never set reads as 0.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets existing rows of this table be updated, not only inserted.
        return true;
    }

}
