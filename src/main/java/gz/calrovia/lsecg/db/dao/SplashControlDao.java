/*
 * Maps SplashControl objects to rows of SPLASH_CONTROL, which keep how often a splash was shown to
 * a user and when it was last shown. Unlike the ECG tables, the key is an INTEGER id that SQLite
 * assigns. An entity with a null id is inserted with ID unbound, and updateKeyAfterInsert then
 * copies the new row id into the entity. The UNIQUE constraint on user and splash settles clashes
 * by replacing, so inserting a pair that already exists swaps the old row for the new one.
 */
package gz.calrovia.lsecg.db.dao;

import com.calrovia.foundation.sqliteaccess.Property;
import com.calrovia.foundation.sqliteaccess.database.Database;
import com.calrovia.foundation.sqliteaccess.database.DatabaseStatement;
import com.calrovia.foundation.sqliteaccess.ext.LSAbstractDao;
import com.calrovia.foundation.sqliteaccess.internal.DaoConfig;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteStatement;

import gz.calrovia.lsecg.logic.splash.database.module.SplashControl;

/**
 * DAO for table "SPLASH_CONTROL": how often each splash was shown to each user; one row per user
 * id and splash id.
 */
public class SplashControlDao extends LSAbstractDao<SplashControl, Long> {

    public static final String TABLENAME = "SPLASH_CONTROL";

    /**
     * Properties of entity SplashControl.
     */
    public static class Properties {
        /**
         * Id is a boxed Long so it can be null before insert; the other four are primitives kept
         * in NOT NULL columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property SplashId = new Property(2, long.class, "splashId", false, "SPLASH_ID");
        public final static Property ShowCount = new Property(3, int.class, "showCount", false, "SHOW_COUNT");
        public final static Property LastShowTime = new Property(4, long.class, "lastShowTime", false, "LAST_SHOW_TIME");
    }

    public SplashControlDao(DaoConfig config) {
        super(config);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps ids from being reused. With ON CONFLICT REPLACE, inserting user 7
        // and splash 3 while row 5 holds that pair deletes row 5 and stores the new values under a
        // fresh id such as 6, instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "\"SPLASH_CONTROL\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL," + // 1: userId
                "\"SPLASH_ID\" INTEGER NOT NULL," + // 2: splashId
                "\"SHOW_COUNT\" INTEGER NOT NULL," + // 3: showCount
                "\"LAST_SHOW_TIME\" INTEGER NOT NULL," + // 4: lastShowTime
                "UNIQUE (\"USER_ID\", \"SPLASH_ID\") ON CONFLICT REPLACE);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPLASH_CONTROL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SplashControl entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // With the bindings cleared, a null id leaves ID unbound, so SQLite picks the next id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These four go to NOT NULL columns and are always bound, so a showCount of 0 is written
        // as 0.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSplashId());
        stmt.bindLong(4, entity.getShowCount());
        stmt.bindLong(5, entity.getLastShowTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SplashControl entity) {
        // Binds exactly as the overload above for the other statement type; the two must be
        // changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getSplashId());
        stmt.bindLong(4, entity.getShowCount());
        stmt.bindLong(5, entity.getLastShowTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is read as a Long, so the null branch gives null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SplashControl readEntity(Cursor cursor, int offset) {
        SplashControl entity = new SplashControl();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SplashControl entity, int offset) {
        // offset is where this entity's five columns start in the row; with offset 2, lastShowTime
        // comes from column 6.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setSplashId(cursor.getLong(offset + 2));
        entity.setShowCount(cursor.getInt(offset + 3));
        entity.setLastShowTime(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(SplashControl entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite row id is the ID value, so the entity takes
        // its assigned id, such as 6 in the example above, and a later update targets that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SplashControl entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SplashControl entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
