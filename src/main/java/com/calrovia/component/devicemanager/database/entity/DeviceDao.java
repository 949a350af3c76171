/*
 * Maps Device objects to rows of the DEVICE table and back, on top of the LSAbstractDao base
 * class. createTable builds the schema. bindValues writes an entity's fields into a prepared
 * statement's 23 parameters in column order, and readEntity reads a cursor row back into a Device
 * in that same order, counted from an offset. The ordinal of each Properties entry, the column
 * order in createTable, the bind index minus one and the cursor offset must stay in step, so
 * adding or moving a column means changing all four places together. The string id is both the
 * primary key and the entity key, and the caller supplies it rather than the SQLite row id.
 */
package com.calrovia.component.devicemanager.database.entity;

import com.calrovia.component.devicemanager.bean.PdctProertyValue;
import com.calrovia.component.devicemanager.constant.SaleType;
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
 * DAO for table "DEVICE".
 */
public class DeviceDao extends LSAbstractDao<Device, String> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Column descriptors for queries: each ordinal is the column's position in the CREATE TABLE
     * statement and in a cursor row, and the last argument is the SQL column name. Only Id is
     * flagged true, matching the single PRIMARY KEY column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Sn = new Property(1, String.class, "sn", false, "SN");
        public final static Property Qrcode = new Property(2, String.class, "qrcode", false, "QRCODE");
        public final static Property Mac = new Property(3, String.class, "mac", false, "MAC");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Model = new Property(5, String.class, "model", false, "MODEL");
        public final static Property SaleType = new Property(6, String.class, "saleType", false, "SALE_TYPE");
        public final static Property ProductTypeCode = new Property(7, String.class, "productTypeCode", false, "PRODUCT_TYPE_CODE");
        public final static Property CommunicationType = new Property(8, int.class, "communicationType", false, "COMMUNICATION_TYPE");
        public final static Property ProtocolType = new Property(9, String.class, "protocolType", false, "PROTOCOL_TYPE");
        public final static Property SoftwareVersion = new Property(10, String.class, "softwareVersion", false, "SOFTWARE_VERSION");
        public final static Property HardwareVersion = new Property(11, String.class, "hardwareVersion", false, "HARDWARE_VERSION");
        public final static Property VenderId = new Property(12, String.class, "venderId", false, "VENDER_ID");
        public final static Property DefaultImgUrl = new Property(13, String.class, "defaultImgUrl", false, "DEFAULT_IMG_URL");
        public final static Property ShadowImgUrl = new Property(14, String.class, "shadowImgUrl", false, "SHADOW_IMG_URL");
        public final static Property CallRemindDelay = new Property(15, int.class, "callRemindDelay", false, "CALL_REMIND_DELAY");
        public final static Property BatteryPercentage = new Property(16, boolean.class, "batteryPercentage", false, "BATTERY_PERCENTAGE");
        public final static Property DialProperties = new Property(17, String.class, "dialProperties", false, "DIAL_PROPERTIES");
        public final static Property Active = new Property(18, boolean.class, "active", false, "ACTIVE");
        public final static Property LastDataTime = new Property(19, java.util.Date.class, "lastDataTime", false, "LAST_DATA_TIME");
        public final static Property Updated = new Property(20, long.class, "updated", false, "UPDATED");
        public final static Property UploadFlag = new Property(21, boolean.class, "uploadFlag", false, "UPLOAD_FLAG");
        public final static Property Deleted = new Property(22, boolean.class, "deleted", false, "DELETED");
    }

    public DeviceDao(DaoConfig config) {
        super(config);
    }

    public DeviceDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Issues the CREATE TABLE statement on db. With ifNotExists false and the table already
     * present, SQLite rejects the statement, so a caller that may run more than once passes true.
     * Columns backed by primitive fields (int, long, boolean) are NOT NULL, while columns backed
     * by objects are nullable, which lets bindValues leave them unbound.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" +
                "\"ID\" TEXT PRIMARY KEY," +
                "\"SN\" TEXT," +
                "\"QRCODE\" TEXT," +
                "\"MAC\" TEXT," +
                "\"NAME\" TEXT," +
                "\"MODEL\" TEXT," +
                "\"SALE_TYPE\" TEXT," +
                "\"PRODUCT_TYPE_CODE\" TEXT," +
                "\"COMMUNICATION_TYPE\" INTEGER NOT NULL," +
                "\"PROTOCOL_TYPE\" TEXT," +
                "\"SOFTWARE_VERSION\" TEXT," +
                "\"HARDWARE_VERSION\" TEXT," +
                "\"VENDER_ID\" TEXT," +
                "\"DEFAULT_IMG_URL\" TEXT," +
                "\"SHADOW_IMG_URL\" TEXT," +
                "\"CALL_REMIND_DELAY\" INTEGER NOT NULL," +
                "\"BATTERY_PERCENTAGE\" INTEGER NOT NULL," +
                "\"DIAL_PROPERTIES\" TEXT," +
                "\"ACTIVE\" INTEGER NOT NULL," +
                "\"LAST_DATA_TIME\" INTEGER," +
                "\"UPDATED\" INTEGER NOT NULL," +
                "\"UPLOAD_FLAG\" INTEGER NOT NULL," +
                "\"DELETED\" INTEGER NOT NULL" + ");");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Device entity) {
        // Each nullable field below is bound only when non-null, so values left over from a
        // previous entity would otherwise leak into this row. After clearing, an unbound parameter
        // is written as SQL NULL.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(2, sn);
        }
        String qrcode = entity.getQrcode();
        if (qrcode != null) {
            stmt.bindString(3, qrcode);
        }
        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(4, mac);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(6, model);
        }
        // SaleType is stored as the enum constant's name text. Renaming a constant therefore
        // leaves existing rows unreadable, because readEntity parses the text back with valueOf.
        if (entity.getSaleType() != null) {
            stmt.bindString(7, entity.getSaleType().name());
        }
        String productTypeCode = entity.getProductTypeCode();
        if (productTypeCode != null) {
            stmt.bindString(8, productTypeCode);
        }
        // communicationType and callRemindDelay are primitive ints, so they are always bound and
        // always fill their NOT NULL columns.
        stmt.bindLong(9, entity.getCommunicationType());
        String protocolType = entity.getProtocolType();
        if (protocolType != null) {
            stmt.bindString(10, protocolType);
        }
        String softwareVersion = entity.getSoftwareVersion();
        if (softwareVersion != null) {
            stmt.bindString(11, softwareVersion);
        }
        String hardwareVersion = entity.getHardwareVersion();
        if (hardwareVersion != null) {
            stmt.bindString(12, hardwareVersion);
        }
        String venderId = entity.getVenderId();
        if (venderId != null) {
            stmt.bindString(13, venderId);
        }
        String defaultImgUrl = entity.getDefaultImgUrl();
        if (defaultImgUrl != null) {
            stmt.bindString(14, defaultImgUrl);
        }
        String shadowImgUrl = entity.getShadowImgUrl();
        if (shadowImgUrl != null) {
            stmt.bindString(15, shadowImgUrl);
        }
        stmt.bindLong(16, entity.getCallRemindDelay());
        // Booleans are stored as 1 or 0, and readEntity treats any non-zero value as true.
        stmt.bindLong(17, entity.isBatteryPercentage() ? 1L : 0L);
        // dialProperties is serialized to JSON text with fastjson, and readEntity parses it back
        // with parseArray into a list of PdctProertyValue. The element type must therefore survive
        // a JSON round trip.
        if (entity.getDialProperties() != null) {
            stmt.bindString(18, com.alibaba.fastjson.JSON.toJSONString(entity.getDialProperties()));
        }
        stmt.bindLong(19, entity.isActive() ? 1L : 0L);
        // Dates are stored as milliseconds since the epoch via getTime; for example, 1.5 seconds
        // after the epoch is stored as 1500. A null date stays NULL and reads back as null.
        java.util.Date lastDataTime = entity.getLastDataTime();
        if (lastDataTime != null) {
            stmt.bindLong(20, lastDataTime.getTime());
        }
        stmt.bindLong(21, entity.getUpdated());
        stmt.bindLong(22, entity.isUploadFlag() ? 1L : 0L);
        stmt.bindLong(23, entity.isDeleted() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Device entity) {
        // Wraps the raw SQLiteStatement so both statement kinds go through the single binding
        // routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this table's part of the row, and a NULL there gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        Device entity = new Device();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSn(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQrcode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMac(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setModel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // A stored name that matches no SaleType constant makes valueOf throw
        // IllegalArgumentException, which fails the whole read.
        entity.setSaleType(cursor.isNull(offset + 6) ? null : SaleType.valueOf(cursor.getString(offset + 6)));
        entity.setProductTypeCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCommunicationType(cursor.getInt(offset + 8));
        entity.setProtocolType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSoftwareVersion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHardwareVersion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setVenderId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDefaultImgUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setShadowImgUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCallRemindDelay(cursor.getInt(offset + 15));
        // Boolean columns are read as shorts and compared with 0, so 1 reads as true and 0 as
        // false.
        entity.setBatteryPercentage(cursor.getShort(offset + 16) != 0);
        // Malformed JSON text in this column makes fastjson throw here, so the row cannot be read.
        entity.setDialProperties(cursor.isNull(offset + 17) ? null : com.alibaba.fastjson.JSON.parseArray(cursor.getString(offset + 17), PdctProertyValue.class));
        entity.setActive(cursor.getShort(offset + 18) != 0);
        entity.setLastDataTime(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        entity.setUpdated(cursor.getLong(offset + 20));
        entity.setUploadFlag(cursor.getShort(offset + 21) != 0);
        entity.setDeleted(cursor.getShort(offset + 22) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(Device entity, long rowId) {
        // The key is the caller-assigned id, so the row id returned by the insert is ignored, and
        // an entity inserted with a null id keeps a null key.
        return entity.getId();
    }

    @Override
    public String getKey(Device entity) {
        // Returns null for a null entity instead of dereferencing it.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Device entity) {
        // An entity counts as keyed only once its id is set, and the entity itself must not be
        // null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
