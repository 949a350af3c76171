/*
 * Maps EcgRecord objects to rows of ECG_RECORD for the shared DAO base, one measurement per row
 * under a text id the caller sets. createTable and dropTable manage the table, the two bindValues
 * overloads copy all 23 fields into a statement, and the readEntity methods and readKey rebuild
 * them from a cursor. The ordinal n of each column ties four places together: Properties, the
 * CREATE TABLE column order, bind position n+1 and cursor column offset+n. Moving or adding a
 * column means changing all four in step. The three boolean fields are kept as the integers 1 and
 * 0.
 */
package gz.calrovia.lsecg.db.dao;

import com.calrovia.foundation.sqliteaccess.Property;
import com.calrovia.foundation.sqliteaccess.database.Database;
import com.calrovia.foundation.sqliteaccess.database.DatabaseStatement;
import com.calrovia.foundation.sqliteaccess.ext.LSAbstractDao;
import com.calrovia.foundation.sqliteaccess.internal.DaoConfig;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteStatement;

import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;

/**
 * DAO for table "ECG_RECORD": one ECG measurement per row, keyed by its id.
 */
public class EcgRecordDao extends LSAbstractDao<EcgRecord, String> {

    public static final String TABLENAME = "ECG_RECORD";

    /**
     * Properties of entity EcgRecord.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 22 without gaps and match createTable's column order; the six
         * String properties map to nullable TEXT columns, all others to NOT NULL INTEGER columns.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property MeasureTime = new Property(3, long.class, "measureTime", false, "MEASURE_TIME");
        public final static Property EndTime = new Property(4, long.class, "endTime", false, "END_TIME");
        public final static Property AvgHeartRate = new Property(5, int.class, "avgHeartRate", false, "AVG_HEART_RATE");
        public final static Property HeartAge = new Property(6, int.class, "heartAge", false, "HEART_AGE");
        public final static Property Hrv = new Property(7, int.class, "hrv", false, "HRV");
        public final static Property Rate = new Property(8, int.class, "rate", false, "RATE");
        public final static Property Amount = new Property(9, int.class, "amount", false, "AMOUNT");
        public final static Property CurrentAnalyzeSize = new Property(10, int.class, "currentAnalyzeSize", false, "CURRENT_ANALYZE_SIZE");
        public final static Property DataSource = new Property(11, int.class, "dataSource", false, "DATA_SOURCE");
        public final static Property Diagnosis = new Property(12, int.class, "diagnosis", false, "DIAGNOSIS");
        /**
         * complete, isUpload and deleted are booleans on the entity but INTEGER in the table.
         */
        public final static Property Complete = new Property(13, boolean.class, "complete", false, "COMPLETE");
        public final static Property IsUpload = new Property(14, boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property Deleted = new Property(15, boolean.class, "deleted", false, "DELETED");
        public final static Property Created = new Property(16, long.class, "created", false, "CREATED");
        public final static Property Updated = new Property(17, long.class, "updated", false, "UPDATED");
        public final static Property RawDataUrl = new Property(18, String.class, "rawDataUrl", false, "RAW_DATA_URL");
        public final static Property RawDataFileMd5 = new Property(19, String.class, "rawDataFileMd5", false, "RAW_DATA_FILE_MD5");
        public final static Property BestEcgData = new Property(20, String.class, "bestEcgData", false, "BEST_ECG_DATA");
        public final static Property EcgType = new Property(21, int.class, "ecgType", false, "ECG_TYPE");
        public final static Property BitId = new Property(22, String.class, "bitId", false, "BIT_ID");
    }

    public EcgRecordDao(DaoConfig config) {
        super(config);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left untouched, so a column added to this
        // statement would not reach a file that already has ECG_RECORD.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ECG_RECORD\" (" +
                "\"ID\" TEXT PRIMARY KEY," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL," + // 1: userId
                "\"DEVICE_ID\" TEXT," + // 2: deviceId
                "\"MEASURE_TIME\" INTEGER NOT NULL," + // 3: measureTime
                "\"END_TIME\" INTEGER NOT NULL," + // 4: endTime
                "\"AVG_HEART_RATE\" INTEGER NOT NULL," + // 5: avgHeartRate
                "\"HEART_AGE\" INTEGER NOT NULL," + // 6: heartAge
                "\"HRV\" INTEGER NOT NULL," + // 7: hrv
                "\"RATE\" INTEGER NOT NULL," + // 8: rate
                "\"AMOUNT\" INTEGER NOT NULL," + // 9: amount
                "\"CURRENT_ANALYZE_SIZE\" INTEGER NOT NULL," + // 10: currentAnalyzeSize
                "\"DATA_SOURCE\" INTEGER NOT NULL," + // 11: dataSource
                "\"DIAGNOSIS\" INTEGER NOT NULL," + // 12: diagnosis
                "\"COMPLETE\" INTEGER NOT NULL," + // 13: complete
                "\"IS_UPLOAD\" INTEGER NOT NULL," + // 14: isUpload
                "\"DELETED\" INTEGER NOT NULL," + // 15: deleted
                "\"CREATED\" INTEGER NOT NULL," + // 16: created
                "\"UPDATED\" INTEGER NOT NULL," + // 17: updated
                "\"RAW_DATA_URL\" TEXT," + // 18: rawDataUrl
                "\"RAW_DATA_FILE_MD5\" TEXT," + // 19: rawDataFileMd5
                "\"BEST_ECG_DATA\" TEXT," + // 20: bestEcgData
                "\"ECG_TYPE\" INTEGER NOT NULL," + // 21: ecgType
                "\"BIT_ID\" TEXT);"); // 22: bitId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table deletes every stored record with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECG_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EcgRecord entity) {
        // Clearing first makes each null string field below stay unbound, and so be written as SQL
        // NULL, instead of keeping a value from an earlier bind.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // userId is bound even when it is 0, since USER_ID is NOT NULL and has no default.
        stmt.bindLong(2, entity.getUserId());

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        // Positions 4 to 13 carry the time and measurement fields in ordinal order; the int fields
        // widen to long.
        stmt.bindLong(4, entity.getMeasureTime());
        stmt.bindLong(5, entity.getEndTime());
        stmt.bindLong(6, entity.getAvgHeartRate());
        stmt.bindLong(7, entity.getHeartAge());
        stmt.bindLong(8, entity.getHrv());
        stmt.bindLong(9, entity.getRate());
        stmt.bindLong(10, entity.getAmount());
        stmt.bindLong(11, entity.getCurrentAnalyzeSize());
        stmt.bindLong(12, entity.getDataSource());
        stmt.bindLong(13, entity.getDiagnosis());
        // Booleans become 1 or 0: a record that is complete, not uploaded and not deleted binds 1,
        // 0 and 0 at positions 14 to 16.
        stmt.bindLong(14, entity.isComplete() ? 1L : 0L);
        stmt.bindLong(15, entity.isUpload() ? 1L : 0L);
        stmt.bindLong(16, entity.isDeleted() ? 1L : 0L);
        stmt.bindLong(17, entity.getCreated());
        stmt.bindLong(18, entity.getUpdated());

        // The remaining string fields follow the same rule as id: when null they stay unbound and
        // are stored as NULL.
        String rawDataUrl = entity.getRawDataUrl();
        if (rawDataUrl != null) {
            stmt.bindString(19, rawDataUrl);
        }

        String rawDataFileMd5 = entity.getRawDataFileMd5();
        if (rawDataFileMd5 != null) {
            stmt.bindString(20, rawDataFileMd5);
        }

        String bestEcgData = entity.getBestEcgData();
        if (bestEcgData != null) {
            stmt.bindString(21, bestEcgData);
        }
        // ecgType sits between two string columns, at ordinal 21 and bind position 22.
        stmt.bindLong(22, entity.getEcgType());

        String bitId = entity.getBitId();
        if (bitId != null) {
            stmt.bindString(23, bitId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EcgRecord entity) {
        // Must bind exactly as the DatabaseStatement overload above; the two differ only in the
        // statement type.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        stmt.bindLong(4, entity.getMeasureTime());
        stmt.bindLong(5, entity.getEndTime());
        stmt.bindLong(6, entity.getAvgHeartRate());
        stmt.bindLong(7, entity.getHeartAge());
        stmt.bindLong(8, entity.getHrv());
        stmt.bindLong(9, entity.getRate());
        stmt.bindLong(10, entity.getAmount());
        stmt.bindLong(11, entity.getCurrentAnalyzeSize());
        stmt.bindLong(12, entity.getDataSource());
        stmt.bindLong(13, entity.getDiagnosis());
        stmt.bindLong(14, entity.isComplete() ? 1L : 0L);
        stmt.bindLong(15, entity.isUpload() ? 1L : 0L);
        stmt.bindLong(16, entity.isDeleted() ? 1L : 0L);
        stmt.bindLong(17, entity.getCreated());
        stmt.bindLong(18, entity.getUpdated());

        String rawDataUrl = entity.getRawDataUrl();
        if (rawDataUrl != null) {
            stmt.bindString(19, rawDataUrl);
        }

        String rawDataFileMd5 = entity.getRawDataFileMd5();
        if (rawDataFileMd5 != null) {
            stmt.bindString(20, rawDataFileMd5);
        }

        String bestEcgData = entity.getBestEcgData();
        if (bestEcgData != null) {
            stmt.bindString(21, bestEcgData);
        }
        stmt.bindLong(22, entity.getEcgType());

        String bitId = entity.getBitId();
        if (bitId != null) {
            stmt.bindString(23, bitId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The id is the first of this entity's columns, so it is read at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public EcgRecord readEntity(Cursor cursor, int offset) {
        EcgRecord entity = new EcgRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EcgRecord entity, int offset) {
        // offset is the first column of this entity in the cursor row, so with offset 0 bitId
        // comes from column 22 and with offset 5 from column 27.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // userId and the other primitives come from NOT NULL columns and are read without a null
        // check.
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeasureTime(cursor.getLong(offset + 3));
        entity.setEndTime(cursor.getLong(offset + 4));
        entity.setAvgHeartRate(cursor.getInt(offset + 5));
        entity.setHeartAge(cursor.getInt(offset + 6));
        entity.setHrv(cursor.getInt(offset + 7));
        entity.setRate(cursor.getInt(offset + 8));
        entity.setAmount(cursor.getInt(offset + 9));
        entity.setCurrentAnalyzeSize(cursor.getInt(offset + 10));
        entity.setDataSource(cursor.getInt(offset + 11));
        entity.setDiagnosis(cursor.getInt(offset + 12));
        // Any nonzero stored value reads as true, so a row holding 2 in COMPLETE still loads as
        // complete.
        entity.setComplete(cursor.getShort(offset + 13) != 0);
        entity.setIsUpload(cursor.getShort(offset + 14) != 0);
        entity.setDeleted(cursor.getShort(offset + 15) != 0);
        entity.setCreated(cursor.getLong(offset + 16));
        entity.setUpdated(cursor.getLong(offset + 17));
        // Null text columns stay null on the entity rather than becoming empty strings.
        entity.setRawDataUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRawDataFileMd5(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBestEcgData(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setEcgType(cursor.getInt(offset + 21));
        entity.setBitId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
    }

    @Override
    protected final String updateKeyAfterInsert(EcgRecord entity, long rowId) {
        // The rowId SQLite assigns is ignored, because the text id set before insert is the key;
        // the entity is left unchanged.
        return entity.getId();
    }

    @Override
    public String getKey(EcgRecord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EcgRecord entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
