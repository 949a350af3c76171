package com.calrovia.component.devicemanager.manager.protocol;

import com.alibaba.fastjson.JSON;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.ReqestComand;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerWeatherInfo;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.calrovia.ble.protobuf.bean.LSHSetting;
import com.calrovia.ble.protobuf.bean.LSHSportRec;
import com.calrovia.component.devicemanager.bean.DeviceUserInfo;
import com.calrovia.component.devicemanager.bean.LSEDeviceInfo;
import com.calrovia.component.devicemanager.bean.WeatherData;
import com.calrovia.component.devicemanager.bean.WeatherFuture;
import com.calrovia.component.devicemanager.bean.devicesetting.CallReminderCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.EncourageCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.LSEDialModelCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.MessageReminderCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.NightModeCfg;
import com.calrovia.component.devicemanager.bean.devicesetting.SedentaryCfg;
import com.calrovia.component.devicemanager.constant.LSEMsgReminderAlertType;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceSetting;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the component's devices and settings into what the Bluetooth SDK takes: device infos,
 * the setting objects of the older bands and the requests of the A6 band protocol (oid, POST,
 * content), and reads the band's answers back.
 */
public class DeviceConfigConverter {

    /** Requests of the A6 band protocol for the settings. */
    public static final byte OID_REMINDER = 42;
    public static final byte OID_SEDENTARY = 43;
    public static final byte OID_HEART_RATE_MODE = 44;
    public static final byte OID_NIGHT_MODE = 45;
    public static final byte OID_ENCOURAGE = 46;
    public static final byte OID_WEATHER = 47;
    public static final byte OID_USER_INFO = 41;

    /** Pair data modes: the band asks the user to confirm, or to type the code it shows. */
    public static final int PAIR_MODE_CONFIRM = 1;
    public static final int PAIR_MODE_RANDOM_CODE = 2;

    /** Screen content types of sport pages are 100 + the sport type; others are page ordinals. */
    private static final int SPORT_PAGE_BASE = 100;

    /** Battery voltage range of the bands, in volts. */
    private static final float VOLTAGE_EMPTY = 3.4f;
    private static final float VOLTAGE_FULL = 4.2f;

    private DeviceConfigConverter() {
    }

    // ---------------------------------------------------------------- devices

    /** The SDK's device info of a stored device. */
    public static LsDeviceInfo convert(Device device) {
        LsDeviceInfo info = new LsDeviceInfo();
        info.setDeviceId(device.getId());
        info.setMacAddress(device.getMacConvert());
        info.setBroadcastID(device.getMac());
        info.setDeviceName(device.getName());
        info.setDeviceSn(device.getSn());
        info.setModelNumber(device.getModel());
        info.setProtocolType(device.getProtocolType());
        info.setDeviceType(device.getProductTypeCode());
        info.setSoftwareVersion(device.getSoftwareVersion());
        info.setHardwareVersion(device.getHardwareVersion());
        return info;
    }

    /** A found device as handed to the app. */
    public static LSEDeviceInfo convert(LsDeviceInfo lsDeviceInfo) {
        LSEDeviceInfo info = new LSEDeviceInfo();
        info.setLsDeviceInfo(lsDeviceInfo);
        return info;
    }

    public static LsDeviceInfo convert(LSEDeviceInfo lseDeviceInfo) {
        return lseDeviceInfo == null ? null : lseDeviceInfo.getLsDeviceInfo();
    }

    /** The pair data mode of a band's request during pairing. */
    public static int convert(OperationCommand command) {
        if (command == OperationCommand.CMD_VERIFY_DEVICE) {
            return PAIR_MODE_CONFIRM;
        } else if (command == OperationCommand.CMD_RANDOM_NUMBER) {
            return PAIR_MODE_RANDOM_CODE;
        }
        return 0;
    }

    // ---------------------------------------------------------------- requests of the A6 band

    /** Bit 0x01 call reminder, bits 0x06 message reminder. */
    public static ReqestComand buildReminderCommand(int flag) {
        return post(OID_REMINDER, new byte[]{(byte) flag});
    }

    /**
     * enable, start hour, start minute, end hour, end minute, minutes of sitting (2 bytes LE),
     * weekdays (bit 0 Monday .. bit 6 Sunday).
     */
    public static ReqestComand buildSedentaryCommand(SedentaryCfg cfg) {
        int minutes = cfg.getSedentaryTime() / 60;
        return post(OID_SEDENTARY, new byte[]{(byte) (cfg.isEnable() ? 1 : 0), (byte) cfg.getStartHour(), (byte) cfg.getStartMinute(),
                (byte) cfg.getEndHour(), (byte) cfg.getEndMinute(), (byte) minutes, (byte) (minutes >> 8), (byte) weekMask(cfg.getWeeks())});
    }

    /** 0 closed, 1 intelligent, 2 open. */
    public static ReqestComand buildHeartRateCommand(int type) {
        return post(OID_HEART_RATE_MODE, new byte[]{(byte) type});
    }

    /** open, start hour, start minute, end hour, end minute. */
    public static ReqestComand buildNightModeCommand(NightModeCfg cfg) {
        return post(OID_NIGHT_MODE, new byte[]{(byte) (cfg.isOpen() ? 1 : 0), (byte) cfg.getStartHour(), (byte) cfg.getStartMinute(),
                (byte) cfg.getEndHour(), (byte) cfg.getEndMinute()});
    }

    /** open, type (1 steps, 2 calories, 3 distance), goal (4 bytes LE, whole units). */
    public static ReqestComand buildEncourageCommand(EncourageCfg cfg) {
        int value = (int) cfg.getValue();
        return post(OID_ENCOURAGE, new byte[]{(byte) (cfg.isOpen() ? 1 : 0), (byte) cfg.getType(), (byte) value, (byte) (value >> 8),
                (byte) (value >> 16), (byte) (value >> 24)});
    }

    /** update time (4 bytes LE, seconds), then per day: state, low, high (signed), aqi (2 bytes LE). */
    public static ReqestComand buildWeatherCommand(WeatherData weather) {
        List<WeatherFuture> days = weather.getWeatherList() == null ? new ArrayList<WeatherFuture>() : weather.getWeatherList();
        byte[] content = new byte[4 + days.size() * 5];
        long utc = weather.getUpdateTime() > 100000000000L ? weather.getUpdateTime() / 1000 : weather.getUpdateTime();
        for (int i = 0; i < 4; i++) {
            content[i] = (byte) (utc >> (8 * i));
        }
        for (int d = 0; d < days.size(); d++) {
            WeatherFuture day = days.get(d);
            int o = 4 + d * 5;
            content[o] = (byte) day.getWeatherState();
            content[o + 1] = (byte) day.getTemperature1();
            content[o + 2] = (byte) day.getTemperature2();
            content[o + 3] = (byte) day.getAqi();
            content[o + 4] = (byte) (day.getAqi() >> 8);
        }
        return post(OID_WEATHER, content);
    }

    /** The user's body data for a Mio (A6 protocol) band. */
    public static ReqestComand buildUserInfoCommand(DeviceUser user) {
        DeviceUserInfo info = DeviceManager.getInstance().getUserInfo();
        LSHSetting.LSHUserInfo.Builder b = LSHSetting.LSHUserInfo.newBuilder();
        double weight = user.getWeight();
        if (info != null && user.getUserId() != null && user.getUserId() == info.getUserId()) {
            b.setAge(Math.max(info.getAge(), 0)).setHight(Math.max(info.getHeight(), 0))
                    .setSex(info.getSex() == 1 ? LSHSetting.LSHUserInfo.Sex.Male : LSHSetting.LSHUserInfo.Sex.Female);
            // a device user the server sent carries no weight; the user's own is current
            weight = info.getWeight() > 0 ? info.getWeight() : weight;
        }
        b.setWeight((int) Math.round(weight));
        return post(OID_USER_INFO, b.build().toByteArray());
    }

    /** The band's status and battery. */
    public static ReqestComand buildDeviceInfoCommand() {
        return new ReqestComand(LsBleManager.OID_DEVICE_INFO);
    }

    /** The band's answer to buildDeviceInfoCommand, or null when it cannot be read. */
    public static LSHSportRec.LSHDeviceInfo parseDeviceInfo(byte[] data) {
        try {
            return LSHSportRec.LSHDeviceInfo.parseFrom(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static ReqestComand post(byte oid, byte[] content) {
        ReqestComand command = new ReqestComand(oid, ReqestComand.METHOD_POST);
        command.setConent(content);
        return command;
    }

    // ---------------------------------------------------------------- settings of the older bands

    public static int toDialPeaceType(LSEDialModelCfg cfg) {
        return cfg.getType();
    }

    /** The first forecast day, as the older bands show one day. */
    public static PedometerWeatherInfo toWeatherInfo(WeatherData weather) {
        PedometerWeatherInfo info = new PedometerWeatherInfo();
        info.setUtc(weather.getUpdateTime());
        if (weather.getWeatherList() != null && !weather.getWeatherList().isEmpty()) {
            WeatherFuture today = weather.getWeatherList().get(0);
            info.setWeatherState(today.getWeatherState());
            info.setLowTemperature(today.getTemperature1());
            info.setHighTemperature(today.getTemperature2());
            info.setAqi(today.getAqi());
        }
        return info;
    }

    public static PedometerSedentaryInfo toSedentaryInfo(SedentaryCfg cfg) {
        PedometerSedentaryInfo info = new PedometerSedentaryInfo();
        info.setEnableSedentaryReminder(cfg.isEnable());
        info.setEnableSedentaryTime(cfg.getSedentaryTime() / 60);
        info.setReminderStartTime(cfg.getStartHour() + ":" + cfg.getStartMinute());
        info.setReminderEndTime(cfg.getEndHour() + ":" + cfg.getEndMinute());
        info.setVibrationMode(VibrationMode.CONTINUOUS);
        List<WeekDay> days = new ArrayList<>();
        int mask = weekMask(cfg.getWeeks());
        for (int i = 0; i < 7; i++) {
            if ((mask & (1 << i)) != 0) {
                days.add(WeekDay.values()[i]);
            }
        }
        info.setRepeatDay(days);
        return info;
    }

    /** The band page of a screen content type; sport pages show as the running page. */
    public static PedometerPage toPedometerPage(int type) {
        if (type >= SPORT_PAGE_BASE) {
            return PedometerPage.RUNNING;
        }
        PedometerPage[] pages = PedometerPage.values();
        return type >= 0 && type < pages.length ? pages[type] : PedometerPage.TIME;
    }

    /** The screen content type of a sport's page. */
    public static int toScreenContentType(int sportsType) {
        return SPORT_PAGE_BASE + sportsType;
    }

    public static MessageType toMessageType(LSEMsgReminderAlertType type) {
        switch (type) {
            case SMS:
                return MessageType.SMS;
            case WECHAT:
                return MessageType.WECHAT;
            case GMAIL:
                return MessageType.EMAIL;
            default:
                return MessageType.OTHER;
        }
    }

    // ---------------------------------------------------------------- battery

    /** Percent of a battery voltage, between VOLTAGE_EMPTY and VOLTAGE_FULL. */
    public static int voltageToBattery(String deviceId, float voltage) {
        if (voltage <= 0) {
            return -1;
        }
        float percent = (voltage - VOLTAGE_EMPTY) * 100f / (VOLTAGE_FULL - VOLTAGE_EMPTY);
        return Math.round(Math.max(0f, Math.min(100f, percent)));
    }

    /** A level of a device that does not report a percentage, kept within 0..100 (-1 unknown). */
    public static int correctBattery(int level) {
        if (level < 0) {
            return -1;
        }
        return Math.min(level, 100);
    }

    // ---------------------------------------------------------------- stored reminders

    public static MessageReminderCfg getMessageReminderCfg(String deviceId) {
        return readSetting(deviceId, MessageReminderCfg.class);
    }

    public static CallReminderCfg getCallReminderCfg(String deviceId) {
        return readSetting(deviceId, CallReminderCfg.class);
    }

    private static <T> T readSetting(String deviceId, Class<T> type) {
        DeviceSetting setting = DeviceDbHelper.getDeviceSetting(deviceId, type.getSimpleName());
        return setting == null || setting.isDeleted() || setting.getContent() == null ? null : JSON.parseObject(setting.getContent(), type);
    }

    /** Seven 0/1 flags, Monday first, as bits 0..6; every day when none are given. */
    private static int weekMask(String weeks) {
        if (weeks == null || weeks.length() < 7) {
            return 0x7F;
        }
        int mask = 0;
        for (int i = 0; i < 7; i++) {
            if (weeks.charAt(i) == '1') {
                mask |= 1 << i;
            }
        }
        return mask;
    }
}
