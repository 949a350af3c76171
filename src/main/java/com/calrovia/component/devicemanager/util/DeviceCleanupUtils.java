package com.calrovia.component.devicemanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.component.devicemanager.bean.DeviceUserInfo;
import com.calrovia.component.devicemanager.data.sleep.SleepDataManager;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.foundation.AppContext;

import java.util.List;

/**
 * Local state of the device component kept in preferences (current user, step counting switch,
 * sync times, algorithms, what was last written to each scale) and the clean-up of a device's
 * data when it is unbound.
 */
public class DeviceCleanupUtils {

    private static final String PREFS = "calrovia_device_manager";
    private static final String KEY_USER_INFO = "device_user_info";
    private static final String KEY_ACTIVE = "step_counter_active";
    private static final String KEY_SYNC_TIME = "sync_time_";
    private static final String KEY_WEIGHT_USER = "weight_user_info_";

    private DeviceCleanupUtils() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveUserInfo(DeviceUserInfo userInfo) {
        prefs().edit().putString(KEY_USER_INFO, userInfo == null ? null : JSON.toJSONString(userInfo)).apply();
    }

    /**
     * The stored user; when none is stored, an empty one for the logged-in account.
     */
    public static DeviceUserInfo getUserInfo() {
        String json = prefs().getString(KEY_USER_INFO, null);
        if (json != null) {
            DeviceUserInfo info = JSON.parseObject(json, DeviceUserInfo.class);
            if (info != null) {
                return info;
            }
        }
        DeviceUserInfo info = new DeviceUserInfo();
        info.setUserId(LSAccountManager.getInstance().getUserIdWithLong());
        return info;
    }

    /**
     * Start-up housekeeping after login: a stored user of another account is dropped, and raw
     * sleep records older than seven days are purged.
     */
    public static void initDeviceData() {
        DeviceDbHelper.getDaoSession();
        long accountId = LSAccountManager.getInstance().getUserIdWithLong();
        if (getUserInfo().getUserId() != accountId) {
            prefs().edit().remove(KEY_USER_INFO).apply();
        }
        SleepDataManager.getInstance().delete7DayBeforeSleepOriginData();
    }

    /** Whether the phone's step counter is switched on. */
    public static void setActive(boolean active) {
        prefs().edit().putBoolean(KEY_ACTIVE, active).apply();
    }

    public static boolean isActive() {
        return prefs().getBoolean(KEY_ACTIVE, false);
    }

    public static void saveAlgorithm(String key, String algorithm) {
        prefs().edit().putString(key, algorithm).apply();
    }

    public static String getAlgorithm(String key) {
        return prefs().getString(key, null);
    }

    /** Server time of the last device data downloaded for the user, 0 before the first sync. */
    public static long getSyncTime(long userId) {
        return prefs().getLong(KEY_SYNC_TIME + userId, 0);
    }

    public static void saveSyncTime(long userId, long syncTime) {
        prefs().edit().putLong(KEY_SYNC_TIME + userId, syncTime).apply();
    }

    /** The user info last written to a scale; an empty one when nothing was written. */
    public static WeightUserInfo getWeightUserInfo(String deviceId) {
        String json = prefs().getString(KEY_WEIGHT_USER + deviceId, null);
        WeightUserInfo info = json == null ? null : JSON.parseObject(json, WeightUserInfo.class);
        return info != null ? info : new WeightUserInfo();
    }

    public static void saveWeightUserInfo(String deviceId, WeightUserInfo info) {
        prefs().edit().putString(KEY_WEIGHT_USER + deviceId, JSON.toJSONString(info)).apply();
    }

    /**
     * Removes an unbound device with its users, settings and state, and what was written to it,
     * once the logged-in user is no longer among its users (removing another user of a scale
     * leaves the scale).
     */
    public static void clearDeviceData(String deviceId) {
        List<DeviceUser> own = DeviceDbHelper.getDeviceUsers(deviceId, LSAccountManager.getInstance().getUserIdWithLong());
        if (own != null && !own.isEmpty()) {
            return;
        }
        DeviceDbHelper.deleteDevice(deviceId);
        prefs().edit().remove(KEY_WEIGHT_USER + deviceId).apply();
    }
}
