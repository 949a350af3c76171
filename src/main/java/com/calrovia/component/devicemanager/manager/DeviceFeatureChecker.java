/*
 * Answers two kinds of question about a device, through static methods only. Whether it supports a
 * setting is decided from three fixed EnumSets, chosen by the device kind and sale type. The
 * stored value of a setting comes from DeviceSetting rows, whose settingClass is the simple name
 * of a config class and whose content is that object as JSON. Nearly all reads go through get():
 * look the row up by device id and class name, treat a deleted or empty row as absent, and parse
 * it with fastjson. Each getter then maps "absent" to null, an empty list or a fixed default.
 */
package com.calrovia.component.devicemanager.manager;

import com.alibaba.fastjson.JSON;
import com.calrovia.component.devicemanager.bean.SportType;
import com.calrovia.component.devicemanager.bean.SreenContentInfo;
import com.calrovia.component.devicemanager.bean.devicesetting.AlarmClockCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.CallReminderCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.DeviceUnitCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.EncourageCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.HeartrateSwitchCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.LSEDialModelCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.LSEHRRemindCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.LSESwimmingInfoCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.LSSportItemsCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.MessageReminderCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.NightModeCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.NoDisturbModeCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.ScreenContentCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.ScreenDirectionCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.SedentaryCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.TimeFormatCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.WearStateCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.WiFiCfg;
import com.calrovia.component.devicemanager.constant.DeviceSettingType;
import com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceSetting;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * What a device supports, by its sale type, and the settings stored for it (the last value the
 * device accepted), with the defaults a device has before anything was set.
 */
class DeviceFeatureChecker {

    /** Settings every band of the pedometer family has. */
    private static final EnumSet<DeviceSettingType> BAND = EnumSet.of(DeviceSettingType.ALARM_CLOCK, DeviceSettingType.SEDENTARY,
            DeviceSettingType.CALL, DeviceSettingType.MESSAGE, DeviceSettingType.MSG_SMS, DeviceSettingType.MSG_WECHAT,
            DeviceSettingType.HEARTRATE_MEATURE, DeviceSettingType.NIGHT_MODE, DeviceSettingType.WRIST_WAY,
            DeviceSettingType.SCREEN_DIRECTION, DeviceSettingType.SCREEN_CONTENT, DeviceSettingType.ENCOURAGE_STEP,
            DeviceSettingType.TIME_FORMAT, DeviceSettingType.NO_DISTURB);

    /** Settings of the watch-like bands on top of BAND. */
    private static final EnumSet<DeviceSettingType> WATCH = EnumSet.of(DeviceSettingType.MSG_LINE, DeviceSettingType.MSG_GMAIL,
            DeviceSettingType.MSG_WHATSAPP, DeviceSettingType.HEARTRATE_ALERT, DeviceSettingType.WEATHER, DeviceSettingType.DIAL_STYLE,
            DeviceSettingType.HEART_RATE_RANGE, DeviceSettingType.SWIMMING_INFO, DeviceSettingType.SPORTS_INFO,
            DeviceSettingType.ENCOURAGE_CALORIE, DeviceSettingType.ENCOURAGE_DISTANCE, DeviceSettingType.SYNC_HEART_RATE,
            DeviceSettingType.SPORT_TYPE);

    /** Settings of scales. */
    private static final EnumSet<DeviceSettingType> SCALE = EnumSet.of(DeviceSettingType.WEIGHT_UNIT, DeviceSettingType.WEIGHT_TARGET,
            DeviceSettingType.MEASURE_UNIT);

    /**
     * Only static methods; never instantiated.
     */
    private DeviceFeatureChecker() {
    }

    static boolean isSettingSupported(Device device, DeviceSettingType type) {
        // The scale check comes first, so a device that reports both weight and pedometer gets
        // only SCALE. A device that is neither gets nothing. A pedometer gets BAND, plus WATCH
        // when its sale type is a watch; for example MSG_LINE is true for Mambo3 and false for any
        // other sale type not listed in isWatch.
        if (device == null || type == null) {
            return false;
        }
        if (device.isWeight()) {
            return SCALE.contains(type);
        }
        if (!device.isPedometer()) {
            return false;
        }
        if (BAND.contains(type)) {
            return true;
        }
        return isWatch(device.getSaleType()) && WATCH.contains(type);
    }

    static boolean isSettingSupported(String deviceId, DeviceSettingType type) {
        // An unknown id presumably yields a null device, which makes the answer false.
        return isSettingSupported(DeviceDbHelper.getDevice(deviceId), type);
    }

    static boolean isSupported(String deviceId, DeviceSettingType type) {
        // Gives the same answer as isSettingSupported for every input.
        return isSettingSupported(deviceId, type);
    }

    /** Whether the device has the call reminder. */
    static boolean isFeatureSupported(String deviceId) {
        return isSettingSupported(deviceId, DeviceSettingType.CALL);
    }

    /** Whether the call reminder is on. */
    static boolean isFeatureEnabled(String deviceId) {
        // A missing, deleted or empty CallReminderCfg row counts as off.
        CallReminderCfg cfg = get(deviceId, CallReminderCfg.class);
        return cfg != null && cfg.isEnable();
    }

    static boolean isMessageRemindEnabled(String deviceId, LSEMsgReminderAlertType type) {
        MessageReminderCfg cfg = get(deviceId, MessageReminderCfg.class);
        // False when no MessageReminderCfg is stored; otherwise the stored config decides for the
        // given type.
        return cfg != null && cfg.isMessageReminder(type);
    }

    /** The Wi-Fi network the device was configured for, or null. */
    static String getStringSetting(String deviceId) {
        WiFiCfg cfg = get(deviceId, WiFiCfg.class);
        return cfg == null ? null : cfg.getSsid();
    }

    static List<AlarmClockCfg> getAlarmClocks(String deviceId) {
        List<AlarmClockCfg> list = new ArrayList<>();
        // Alarm clocks can be stored as several rows, so this scans all settings of the device
        // instead of calling get(). It keeps only AlarmClockCfg rows that are not deleted and have
        // content, in the order DeviceDbHelper returns them.
        for (DeviceSetting setting : DeviceDbHelper.getDeviceSettings(deviceId)) {
            if (!setting.isDeleted() && AlarmClockCfg.class.getSimpleName().equals(setting.getSettingClass()) && setting.getContent() != null) {
                list.add(JSON.parseObject(setting.getContent(), AlarmClockCfg.class));
            }
        }
        return list;
    }

    static int getDialType(String deviceId) {
        LSEDialModelCfg cfg = get(deviceId, LSEDialModelCfg.class);
        // 0 when no dial model is stored.
        return cfg == null ? 0 : cfg.getType();
    }

    static SedentaryCfg getSedentary(String deviceId) {
        return get(deviceId, SedentaryCfg.class);
    }

    static int getWearState(String deviceId) {
        WearStateCfg cfg = get(deviceId, WearStateCfg.class);
        // 0 when no wear state is stored; getWearSetting returns the same value.
        return cfg == null ? 0 : cfg.getType();
    }

    static int getWearSetting(String deviceId) {
        return getWearState(deviceId);
    }

    static LSEHRRemindCfg getHeartRateRemind(String deviceId) {
        return get(deviceId, LSEHRRemindCfg.class);
    }

    /** 1 vertical (the default), 0 horizontal. */
    static int getScreenDirection(String deviceId) {
        ScreenDirectionCfg cfg = get(deviceId, ScreenDirectionCfg.class);
        // Without a stored config the default 1 is returned.
        return cfg == null ? 1 : cfg.getType();
    }

    /** The stored page order; empty when none was set. */
    static List<SreenContentInfo> getScreenContent(String deviceId) {
        ScreenContentCfg cfg = get(deviceId, ScreenContentCfg.class);
        // Returns a copy, so a caller changing the list does not change the parsed config.
        return cfg == null || cfg.getContent() == null ? new ArrayList<SreenContentInfo>() : new ArrayList<>(cfg.getContent());
    }

    /** 1 kg (the default). */
    static int getWeightUnit(String deviceId) {
        DeviceUnitCfg cfg = get(deviceId, DeviceUnitCfg.class);
        // Without a stored config the default 1 is returned.
        return cfg == null ? 1 : cfg.getUnit();
    }

    static LSESwimmingInfoCfg getSwimmingInfo(String deviceId) {
        return get(deviceId, LSESwimmingInfoCfg.class);
    }

    static EncourageCfg getEncourage(String deviceId) {
        return get(deviceId, EncourageCfg.class);
    }

    static NightModeCfg getNightMode(String deviceId) {
        return get(deviceId, NightModeCfg.class);
    }

    static NoDisturbModeCfg getNoDisturbMode(String deviceId) {
        return get(deviceId, NoDisturbModeCfg.class);
    }

    /** The enabled sport items in their order; empty when none were set. */
    static List<SportType> getSportItems(String deviceId) {
        List<SportType> list = new ArrayList<>();
        LSSportItemsCfg cfg = get(deviceId, LSSportItemsCfg.class);
        if (cfg != null && cfg.getItems() != null) {
            for (Integer item : cfg.getItems()) {
                // Each stored item becomes a SportType built with true, keeping the stored order.
                list.add(new SportType(item, true));
            }
        }
        return list;
    }

    /** 0 closed (the default), 1 intelligent, 2 open. */
    static int getHeartRateSwitch(String deviceId) {
        HeartrateSwitchCfg cfg = get(deviceId, HeartrateSwitchCfg.class);
        // 0 when nothing is stored.
        return cfg == null ? 0 : cfg.getType();
    }

    /** 0 24-hour (the default), 1 12-hour. */
    static int getTimeFormat(String deviceId) {
        TimeFormatCfg cfg = get(deviceId, TimeFormatCfg.class);
        // 0 when nothing is stored.
        return cfg == null ? 0 : cfg.getType();
    }

    private static boolean isWatch(SaleType saleType) {
        // These eight sale types count as watches; every other pedometer gets only BAND.
        return saleType == SaleType.MamboWatch || saleType == SaleType.MamboGold || saleType == SaleType.MamboMT
                || saleType == SaleType.MamboMid || saleType == SaleType.MamboAir || saleType == SaleType.Mambo3
                || saleType == SaleType.M5 || saleType == SaleType.LSA6;
    }

    private static <T> T get(String deviceId, Class<T> cfgClass) {
        // The row is found by the config class's simple name, so renaming a config class would
        // stop its stored rows being found.
        DeviceSetting setting = DeviceDbHelper.getDeviceSetting(deviceId, cfgClass.getSimpleName());
        // A deleted flag or missing content is treated the same as no row, and the caller gets
        // null.
        if (setting == null || setting.isDeleted() || setting.getContent() == null) {
            return null;
        }
        // Content that is not valid JSON makes parseObject throw, and the exception reaches the
        // caller.
        return JSON.parseObject(setting.getContent(), cfgClass);
    }
}
