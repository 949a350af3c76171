/*
 * Static access to the device database: getDaoSession opens the file in the app's database
 * directory on first use, creates missing tables and reuses the session until the resolved path
 * changes, and every other method goes through it. Most queries skip rows whose DELETED flag is
 * set; getDeviceSetting, getDeviceSettings, getUnsyncedDeviceSettings, clearupDeviceUsers and
 * getStepDatas do not filter on it. Devices link to a user through DEVICE_USER rows, and
 * deleteDevice removes a device's users, settings and status along with it. Only getDaoSession is
 * synchronized.
 */
package com.calrovia.component.devicemanager.database;

import com.calrovia.component.devicemanager.bean.ActiveDeviceInfo;
import com.calrovia.component.devicemanager.database.entity.DaoSession;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceDao;
import com.calrovia.component.devicemanager.database.entity.DeviceSetting;
import com.calrovia.component.devicemanager.database.entity.DeviceSettingDao;
import com.calrovia.component.devicemanager.database.entity.DeviceStatus;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.database.entity.DeviceUserDao;
import com.calrovia.component.devicemanager.database.entity.MobileStep;
import com.calrovia.component.devicemanager.database.entity.StepData;
import com.calrovia.component.devicemanager.database.entity.StepDataDao;
import com.calrovia.foundation.AppContext;
import com.calrovia.foundation.sqliteaccess.database.StandardDatabase;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The device database: bound devices, their users, settings and states, the phone's step data,
 * raw sleep and weight records. A device belongs to a user through a DeviceUser row.
 */
public class DeviceDbHelper {

    /**
     * Resolved by getDatabasePath into the app's database folder.
     */
    private static final String DB_NAME = "calrovia_device.db";
    /** MobileStep keeps one row */
    private static final long MOBILE_STEP_ID = 1L;

    /**
     * The open session and the path it was opened on, both read and written under the class lock
     * in getDaoSession.
     */
    private static DaoSession daoSession;
    private static String dbPath;

    private DeviceDbHelper() {
    }

    /**
     * The session on the database of the current application, opened (and its tables created) on
     * first use.
     */
    public static synchronized DaoSession getDaoSession() {
        // The path is resolved again on every call so that a changed path leads to a new session.
        String path = AppContext.getContext().getDatabasePath(DB_NAME).getPath();
        // Opens a new session when none exists or the resolved path differs from the stored one;
        // otherwise the cached session is returned.
        if (daoSession == null || !path.equals(dbPath)) {
            // Creates the database folder so openOrCreateDatabase can create the file when the
            // folder does not exist yet.
            new java.io.File(path).getParentFile().mkdirs();
            StandardDatabase db = new StandardDatabase(SQLiteDatabase.openOrCreateDatabase(path, null));
            // Tables are created with IF NOT EXISTS, so this is harmless on an existing file.
            DaoSession.createAllTables(db);
            daoSession = new DaoSession(db);
            dbPath = path;
        }
        return daoSession;
    }

    private static DeviceDao deviceDao() {
        return getDaoSession().getDeviceDao();
    }

    private static DeviceUserDao userDao() {
        return getDaoSession().getDeviceUserDao();
    }

    private static DeviceSettingDao settingDao() {
        return getDaoSession().getDeviceSettingDao();
    }

    // ---------------- devices ----------------

    public static Device getDevice(String deviceId) {
        // A null id returns null without running a query.
        if (deviceId == null) {
            return null;
        }
        // Soft-deleted devices are skipped and the first match is returned.
        List<Device> list = deviceDao().queryRaw("WHERE T.\"ID\"=? AND T.\"DELETED\"=0", deviceId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** A stored device by its MAC without colons. */
    public static Device getDeviceByMac(String mac) {
        // The argument is compared as stored, so a MAC written with colons does not match.
        List<Device> list = deviceDao().queryRaw("WHERE T.\"MAC\"=? AND T.\"DELETED\"=0", mac);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The devices the user is bound to, in binding order.
     */
    public static List<Device> getDevices(long userId) {
        // The subquery picks the user's undeleted DEVICE_USER rows; the outer query keeps
        // undeleted devices among them and sorts by UPDATED ascending.
        return deviceDao().queryRaw("WHERE T.\"DELETED\"=0 AND T.\"ID\" IN (SELECT U.\"DEVICE_ID\" FROM \"DEVICE_USER\" U WHERE U.\"USER_ID\"=? AND U.\"DELETED\"=0) ORDER BY T.\"UPDATED\"",
                String.valueOf(userId));
    }

    public static List<Device> getDevices(long userId, String productTypeCode) {
        List<Device> result = new ArrayList<>();
        for (Device device : getDevices(userId)) {
            // Called on the argument, so a null productTypeCode throws; devices with a null code
            // simply never match.
            if (productTypeCode.equals(device.getProductTypeCode())) {
                result.add(device);
            }
        }
        return result;
    }

    /** Devices of the user that talk Bluetooth. */
    public static List<Device> getBleDevices(long userId) {
        List<Device> result = new ArrayList<>();
        for (Device device : getDevices(userId)) {
            // Bluetooth means communicationType 4.
            if (device.isBluetooth()) {
                result.add(device);
            }
        }
        return result;
    }

    /** Devices of the user on the LS_A6 protocol. */
    public static List<Device> getMioDevices(long userId) {
        List<Device> result = new ArrayList<>();
        for (Device device : getDevices(userId)) {
            // Compared case-insensitively from the constant side, so a null protocol type just
            // does not match.
            if ("LS_A6".equalsIgnoreCase(device.getProtocolType())) {
                result.add(device);
            }
        }
        return result;
    }

    public static void saveDevice(Device device) {
        // The time is stamped only while updated is 0, so the first save sets it and later saves
        // keep it, which keeps the order of getDevices stable.
        if (device.getUpdated() == 0) {
            device.setUpdated(System.currentTimeMillis());
        }
        deviceDao().insertOrReplace(device);
    }

    /**
     * Removes a device with its users, settings and state.
     */
    public static void deleteDevice(String deviceId) {
        DaoSession session = getDaoSession();
        // A hard delete of the row, not the DELETED flag.
        session.getDeviceDao().deleteByKey(deviceId);
        // Also removes user rows that were only flagged deleted.
        clearupDeviceUsers(deviceId);
        // getDeviceSettings does not filter on DELETED, so every setting of the device goes.
        session.getDeviceSettingDao().deleteInTx(getDeviceSettings(deviceId));
        session.getDeviceStatusDao().deleteByKey(deviceId);
    }

    /** Removes every device and what belongs to it. */
    public static void deleAllDevice() {
        DaoSession session = getDaoSession();
        // Empties the four device tables; step, sleep and weight tables are left as they are.
        session.getDeviceDao().deleteAll();
        session.getDeviceUserDao().deleteAll();
        session.getDeviceSettingDao().deleteAll();
        session.getDeviceStatusDao().deleteAll();
    }

    /**
     * Applies the server's active flags and last data times to the stored devices.
     */
    public static void saveActiveDeviceInfos(List<ActiveDeviceInfo> infos) {
        if (infos == null) {
            return;
        }
        for (ActiveDeviceInfo info : infos) {
            // Ids with no undeleted stored device are skipped; no new device rows are created
            // here.
            Device device = getDevice(info.getDeviceId());
            if (device != null) {
                device.setActive(info.isActive());
                // A last data time of 0 or less leaves the stored one unchanged.
                if (info.getLastDataTime() > 0) {
                    device.setLastDataTime(new Date(info.getLastDataTime()));
                }
                deviceDao().insertOrReplace(device);
            }
        }
    }

    // ---------------- device users ----------------

    public static DeviceUser getDeviceUser(String deviceId, long userId) {
        List<DeviceUser> list = getDeviceUsers(deviceId, userId);
        // The first of possibly several undeleted matches, in no set order.
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<DeviceUser> getDeviceUsers(String deviceId) {
        return userDao().queryRaw("WHERE T.\"DEVICE_ID\"=? AND T.\"DELETED\"=0 ORDER BY T.\"USER_NO\"", deviceId);
    }

    public static List<DeviceUser> getDeviceUsers(long userId) {
        return userDao().queryRaw("WHERE T.\"USER_ID\"=? AND T.\"DELETED\"=0", String.valueOf(userId));
    }

    public static List<DeviceUser> getDeviceUsers(String deviceId, long userId) {
        return userDao().queryRaw("WHERE T.\"DEVICE_ID\"=? AND T.\"USER_ID\"=? AND T.\"DELETED\"=0", deviceId, String.valueOf(userId));
    }

    public static void saveDeviceUsers(List<DeviceUser> users) {
        if (users == null) {
            return;
        }
        for (DeviceUser user : users) {
            // A missing id is built from device id and user id: device "D1" with user 42 gives
            // "D1_42", so saving the same pair again replaces that row.
            if (user.getId() == null) {
                user.setId(user.getDeviceId() + "_" + user.getUserId());
            }
        }
        userDao().insertOrReplaceInTx(users);
    }

    public static void deleteDeviceUsers(List<DeviceUser> users) {
        userDao().deleteInTx(users);
    }

    /** Removes all users of a device. */
    public static void clearupDeviceUsers(String deviceId) {
        // No DELETED filter, so flagged rows are removed as well.
        userDao().deleteInTx(userDao().queryRaw("WHERE T.\"DEVICE_ID\"=?", deviceId));
    }

    // ---------------- settings ----------------

    /**
     * The setting of the given Cfg class of a device, also when it is marked deleted.
     */
    public static DeviceSetting getDeviceSetting(String deviceId, String settingClass) {
        // Rows flagged deleted are included, and the newest UPDATED comes first.
        List<DeviceSetting> list = settingDao().queryRaw("WHERE T.\"DEVICE_ID\"=? AND T.\"SETTING_CLASS\"=? ORDER BY T.\"UPDATED\" DESC", deviceId, settingClass);
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<DeviceSetting> getDeviceSettings(String deviceId) {
        return settingDao().queryRaw("WHERE T.\"DEVICE_ID\"=?", deviceId);
    }

    /** Settings not yet sent to the server. */
    public static List<DeviceSetting> getUnsyncedDeviceSettings() {
        // UPLOAD_FLAG 0 marks a setting not yet uploaded; rows flagged deleted are included.
        return settingDao().queryRaw("WHERE T.\"UPLOAD_FLAG\"=0");
    }

    public static void saveDeviceSetting(DeviceSetting setting) {
        settingDao().insertOrReplace(setting);
    }

    public static void saveDeviceSettings(List<DeviceSetting> settings) {
        settingDao().insertOrReplaceInTx(settings);
    }

    public static void deleteDeviceSettings(List<DeviceSetting> settings) {
        settingDao().deleteInTx(settings);
    }

    // ---------------- states ----------------

    public static DeviceStatus getDeviceStatuses(String deviceId) {
        // Loads by device id as key and returns null when none is stored.
        return getDaoSession().getDeviceStatusDao().load(deviceId);
    }

    public static void saveDeviceStatuses(DeviceStatus status) {
        getDaoSession().getDeviceStatusDao().insertOrReplace(status);
    }

    // ---------------- phone steps ----------------

    /**
     * The baseline of the phone's step counter; a new one, marked as first data, when none is
     * stored.
     */
    public static MobileStep getLastStep() {
        // The fixed key keeps one row for the phone's baseline.
        MobileStep step = getDaoSession().getMobileStepDao().load(MOBILE_STEP_ID);
        if (step == null) {
            step = new MobileStep();
            step.setId(MOBILE_STEP_ID);
            // The new object is not stored here; it is written only through saveMobileStep.
            step.setFirstData(true);
        }
        return step;
    }

    public static void saveMobileStep(MobileStep step) {
        // The id is forced so any MobileStep overwrites the single stored row.
        step.setId(MOBILE_STEP_ID);
        getDaoSession().getMobileStepDao().insertOrReplace(step);
    }

    public static void saveStepData(StepData data) {
        // A plain insert, not insertOrReplace.
        getDaoSession().getStepDataDao().insert(data);
    }

    public static List<StepData> getStepDatas(long userId) {
        // Built with the query builder and not filtered on DELETED.
        return getDaoSession().getStepDataDao().queryBuilder().where(StepDataDao.Properties.UserId.eq(userId)).list();
    }

    public static void deleteStepDatas(List<StepData> list) {
        getDaoSession().getStepDataDao().deleteInTx(list);
    }
}
