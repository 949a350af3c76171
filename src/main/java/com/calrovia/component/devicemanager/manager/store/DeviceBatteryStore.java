package com.calrovia.component.devicemanager.manager.store;

import android.content.Context;
import android.location.LocationManager;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.component.devicemanager.database.DeviceDbHelper;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceSetting;
import com.calrovia.component.devicemanager.database.entity.DeviceStatus;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.devicemanager.manager.protocol.DeviceConfigConverter;
import com.calrovia.component.devicemanager.net.bean.SyncFromServerData;
import com.calrovia.foundation.AppContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Bluetooth devices whose data is received (the "measure devices") of the users on this
 * phone, taken from the device database, with their battery states and the data the server sends
 * about them.
 */
public class DeviceBatteryStore {

    private static final List<Long> userIds = new ArrayList<>();
    private static final Map<String, LsDeviceInfo> devices = new LinkedHashMap<>();

    private DeviceBatteryStore() {
    }

    /**
     * Loads the Bluetooth devices of these users (the logged-in one is always included).
     */
    public static synchronized void loadDevices(List<Long> users) {
        userIds.clear();
        if (users != null) {
            userIds.addAll(users);
        }
        devices.clear();
        devices.putAll(readDevices());
    }

    /** The loaded devices. */
    public static synchronized List<LsDeviceInfo> getDevices() {
        return new ArrayList<>(devices.values());
    }

    /** Only the devices of these users stay loaded. */
    public static synchronized void retainUsers(List<Long> users) {
        userIds.retainAll(users);
        devices.clear();
        devices.putAll(readDevices());
    }

    /** Whether there is any device to keep receiving from. */
    public static synchronized boolean isEnabled() {
        return !devices.isEmpty();
    }

    /**
     * The measure devices as the database holds them now, by device id.
     */
    public static synchronized Map<String, LsDeviceInfo> getMeasureDeviceMap() {
        devices.clear();
        devices.putAll(readDevices());
        return new LinkedHashMap<>(devices);
    }

    /** Hands the measure devices to the SDK. */
    public static synchronized void restoreDevices(LsBleManager bleManager) {
        bleManager.setMeasureDevice(new ArrayList<>(devices.values()));
    }

    /** True when the two sets differ in a device or in a device's address or protocol. */
    public static boolean isMapChanged(Map<String, LsDeviceInfo> old, Map<String, LsDeviceInfo> now) {
        if (old == null || now == null || old.size() != now.size() || !old.keySet().equals(now.keySet())) {
            return true;
        }
        for (Map.Entry<String, LsDeviceInfo> e : now.entrySet()) {
            LsDeviceInfo a = old.get(e.getKey());
            LsDeviceInfo b = e.getValue();
            if (!same(a.getMacAddress(), b.getMacAddress()) || !same(a.getProtocolType(), b.getProtocolType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores what the server sent and returns the server time it is current to.
     */
    public static long applySyncData(SyncFromServerData data) {
        if (data == null) {
            return 0;
        }
        if (data.getDevices() != null) {
            for (Device device : data.getDevices()) {
                device.setUploadFlag(true);
                DeviceDbHelper.saveDevice(device);
            }
        }
        if (data.getDeviceUsers() != null) {
            for (DeviceUser user : data.getDeviceUsers()) {
                user.setUploadFlag(true);
            }
            DeviceDbHelper.saveDeviceUsers(data.getDeviceUsers());
        }
        if (data.getDeviceSettings() != null) {
            for (DeviceSetting setting : data.getDeviceSettings()) {
                setting.setUploadFlag(true);
            }
            DeviceDbHelper.saveDeviceSettings(data.getDeviceSettings());
        }
        DeviceDbHelper.saveActiveDeviceInfos(data.getDeviceUserExts());
        return data.getTs();
    }

    /** Whether the phone's GPS is switched on. */
    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Keeps a battery level read from a device; listeners hear of a change. */
    public static void saveBattery(String deviceId, int battery) {
        DeviceManager.getInstance().updateDeviceStatus(new DeviceStatus(deviceId, battery, 0));
    }

    private static Map<String, LsDeviceInfo> readDevices() {
        List<Long> users = new ArrayList<>(userIds);
        long current = LSAccountManager.getInstance().getUserIdWithLong();
        if (current != 0 && !users.contains(current)) {
            users.add(current);
        }
        Map<String, LsDeviceInfo> map = new LinkedHashMap<>();
        for (Long userId : users) {
            for (Device device : DeviceDbHelper.getBleDevices(userId)) {
                if (!map.containsKey(device.getId())) {
                    map.put(device.getId(), DeviceConfigConverter.convert(device));
                }
            }
        }
        return map;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
