/*
 * Maps EcgBit objects to rows of ECG_BIT for the shared DAO base. createTable and dropTable build
 * and remove the table, the two bindValues overloads write an entity's fields into a statement,
 * and readEntity and readKey rebuild an entity or its key from a cursor. Each column has one
 * ordinal n that must agree everywhere: Properties gives it, CREATE TABLE lists columns in that
 * order, bindValues binds it at position n+1, and the readers take it from cursor column offset+n.
 * The key is the text id the caller sets, not a row id.
 */
package gz.calrovia.lsecg.db.dao;

import com.calrovia.foundation.sqliteaccess.Property;
import com.calrovia.foundation.sqliteaccess.database.Database;
import com.calrovia.foundation.sqliteaccess.database.DatabaseStatement;
import com.calrovia.foundation.sqliteaccess.ext.LSAbstractDao;
import com.calrovia.foundation.sqliteaccess.internal.DaoConfig;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteStatement;

import gz.calrovia.lsecg.logic.ecg.module.EcgBit;

/**
 * DAO for table "ECG_BIT": the 30-minute bits of continuous measurements, keyed by their id.
 */
public class EcgBitDao extends LSAbstractDao<EcgBit, String> {

    public static final String TABLENAME = "ECG_BIT";

    /**
     * Properties of entity EcgBit.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 here follow the column order of createTable.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property EcgId = new Property(1, String.class, "ecgId", false, "ECG_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property BitSerialNo = new Property(3, int.class, "bitSerialNo", false, "BIT_SERIAL_NO");
        public final static Property StartTime = new Property(4, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(5, long.class, "endTime", false, "END_TIME");
        public final static Property EcgFilePath = new Property(6, String.class, "ecgFilePath", false, "ECG_FILE_PATH");
    }

    public EcgBitDao(DaoConfig config) {
        super(config);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a call on a database that already has the table does nothing and
        // leaves the table as it is, so a column added here would not appear in a file created
        // earlier.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ECG_BIT\" (" +
                "\"ID\" TEXT PRIMARY KEY," + // 0: id
                "\"ECG_ID\" TEXT," + // 1: ecgId
                "\"DEVICE_ID\" TEXT," + // 2: deviceId
                "\"BIT_SERIAL_NO\" INTEGER NOT NULL," + // 3: bitSerialNo
                "\"START_TIME\" INTEGER NOT NULL," + // 4: startTime
                "\"END_TIME\" INTEGER NOT NULL," + // 5: endTime
                "\"ECG_FILE_PATH\" TEXT);"); // 6: ecgFilePath
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECG_BIT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EcgBit entity) {
        // Clearing first makes each null string field below stay unbound, and so be written as SQL
        // NULL, instead of keeping a value from an earlier bind.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String ecgId = entity.getEcgId();
        if (ecgId != null) {
            stmt.bindString(2, ecgId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        // The three numeric fields go to NOT NULL columns and are always bound; bitSerialNo widens
        // from int to long.
        stmt.bindLong(4, entity.getBitSerialNo());
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getEndTime());

        String ecgFilePath = entity.getEcgFilePath();
        if (ecgFilePath != null) {
            stmt.bindString(7, ecgFilePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EcgBit entity) {
        // Binds exactly as the overload above for the other statement type; the two must be
        // changed together.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String ecgId = entity.getEcgId();
        if (ecgId != null) {
            stmt.bindString(2, ecgId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        stmt.bindLong(4, entity.getBitSerialNo());
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getEndTime());

        String ecgFilePath = entity.getEcgFilePath();
        if (ecgFilePath != null) {
            stmt.bindString(7, ecgFilePath);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, so it is read at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public EcgBit readEntity(Cursor cursor, int offset) {
        EcgBit entity = new EcgBit();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EcgBit entity, int offset) {
        // offset is where this entity's seven columns start in the cursor row; with offset 3, for
        // example, ecgFilePath is read from column 9.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEcgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Numeric columns are NOT NULL, so they are read without a null check.
        entity.setBitSerialNo(cursor.getInt(offset + 3));
        entity.setStartTime(cursor.getLong(offset + 4));
        entity.setEndTime(cursor.getLong(offset + 5));
        entity.setEcgFilePath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final String updateKeyAfterInsert(EcgBit entity, long rowId) {
        // The row id is ignored because the text id set before insert is the key.
        return entity.getId();
    }

    @Override
    public String getKey(EcgBit entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EcgBit entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
