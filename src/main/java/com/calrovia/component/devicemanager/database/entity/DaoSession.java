/*
 * Holds one DAO per table of the device database, all on the same Database, and registers each
 * with the base session under its entity class so generic session calls reach the right DAO.
 * createAllTables is static and must run before the DAOs are used on a new file; DeviceDbHelper
 * calls it right before building the session. The getters hand out the same DAO instances for the
 * life of the session.
 */
package com.calrovia.component.devicemanager.database.entity;

import com.calrovia.component.devicemanager.bean.datareceive.WeightData;
import com.calrovia.component.devicemanager.data.sleep.db.entity.SleepOriginData;
import com.calrovia.component.devicemanager.data.sleep.db.entity.SleepOriginDataDao;
import com.calrovia.component.devicemanager.data.weight.WeightDataDao;
import com.calrovia.foundation.sqliteaccess.AbstractDaoSession;
import com.calrovia.foundation.sqliteaccess.database.Database;
import com.calrovia.foundation.sqliteaccess.internal.DaoConfig;

/**
 * The DAOs of the device database.
 */
public class DaoSession extends AbstractDaoSession {

    private final DeviceDao deviceDao;
    private final DeviceUserDao deviceUserDao;
    private final DeviceSettingDao deviceSettingDao;
    private final DeviceStatusDao deviceStatusDao;
    private final MobileStepDao mobileStepDao;
    private final StepDataDao stepDataDao;
    private final SleepOriginDataDao sleepOriginDataDao;
    private final WeightDataDao weightDataDao;

    /**
     * Each DAO gets its own DaoConfig, built from the shared database and the DAO's class, plus
     * this session.
     */
    public DaoSession(Database db) {
        super(db);
        deviceDao = new DeviceDao(new DaoConfig(db, DeviceDao.class), this);
        deviceUserDao = new DeviceUserDao(new DaoConfig(db, DeviceUserDao.class), this);
        deviceSettingDao = new DeviceSettingDao(new DaoConfig(db, DeviceSettingDao.class), this);
        deviceStatusDao = new DeviceStatusDao(new DaoConfig(db, DeviceStatusDao.class), this);
        mobileStepDao = new MobileStepDao(new DaoConfig(db, MobileStepDao.class), this);
        stepDataDao = new StepDataDao(new DaoConfig(db, StepDataDao.class), this);
        sleepOriginDataDao = new SleepOriginDataDao(new DaoConfig(db, SleepOriginDataDao.class), this);
        weightDataDao = new WeightDataDao(new DaoConfig(db, WeightDataDao.class), this);
        // The entity class is the lookup key for the base session's generic methods; an entity
        // class not registered here cannot be handled through them.
        registerDao(Device.class, deviceDao);
        registerDao(DeviceUser.class, deviceUserDao);
        registerDao(DeviceSetting.class, deviceSettingDao);
        registerDao(DeviceStatus.class, deviceStatusDao);
        registerDao(MobileStep.class, mobileStepDao);
        registerDao(StepData.class, stepDataDao);
        registerDao(SleepOriginData.class, sleepOriginDataDao);
        registerDao(WeightData.class, weightDataDao);
    }

    /**
     * Creates the tables that do not exist yet.
     */
    public static void createAllTables(Database db) {
        // Passing true adds IF NOT EXISTS, so on an existing file only missing tables are created;
        // existing tables are not altered, so columns added later are not added to them.
        DeviceDao.createTable(db, true);
        DeviceUserDao.createTable(db, true);
        DeviceSettingDao.createTable(db, true);
        DeviceStatusDao.createTable(db, true);
        MobileStepDao.createTable(db, true);
        StepDataDao.createTable(db, true);
        SleepOriginDataDao.createTable(db, true);
        WeightDataDao.createTable(db, true);
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public DeviceUserDao getDeviceUserDao() {
        return deviceUserDao;
    }

    public DeviceSettingDao getDeviceSettingDao() {
        return deviceSettingDao;
    }

    public DeviceStatusDao getDeviceStatusDao() {
        return deviceStatusDao;
    }

    public MobileStepDao getMobileStepDao() {
        return mobileStepDao;
    }

    public StepDataDao getStepDataDao() {
        return stepDataDao;
    }

    public SleepOriginDataDao getSleepOriginDataDao() {
        return sleepOriginDataDao;
    }

    public WeightDataDao getWeightDataDao() {
        return weightDataDao;
    }
}
