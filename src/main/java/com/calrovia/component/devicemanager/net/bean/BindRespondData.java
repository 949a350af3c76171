/*
 * Carries the data of a bind reply as plain fields, each with a getter and setter that store and
 * return the given reference unchanged, so the lists may be null and are shared with whoever set
 * them.
 */
package com.calrovia.component.devicemanager.net.bean;

import com.calrovia.component.devicemanager.bean.ActiveDeviceInfo;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceSetting;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import java.util.List;

/**
 * A bound device as the server returns it, with its users, settings and the users' active states; deviceStatus 1 when it was bound before.
 */
public class BindRespondData {

    private Device device;
    private List<DeviceUser> deviceUsers;
    private List<DeviceSetting> deviceSettings;
    /**
     * One ActiveDeviceInfo per entry, kept apart from deviceUsers; no link between the two lists
     * is checked here.
     */
    private List<ActiveDeviceInfo> deviceUserExts;
    private int deviceStatus;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public List<DeviceUser> getDeviceUsers() {
        return deviceUsers;
    }

    public void setDeviceUsers(List<DeviceUser> deviceUsers) {
        this.deviceUsers = deviceUsers;
    }

    public List<DeviceSetting> getDeviceSettings() {
        return deviceSettings;
    }

    public void setDeviceSettings(List<DeviceSetting> deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    public List<ActiveDeviceInfo> getDeviceUserExts() {
        return deviceUserExts;
    }

    public void setDeviceUserExts(List<ActiveDeviceInfo> deviceUserExts) {
        this.deviceUserExts = deviceUserExts;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * Prints the device and only the number of users, not their contents; a null user list prints
     * as 0, and settings and active states are left out.
     */
    @Override
    public String toString() {
        return "BindRespondData{device=" + device + ", users=" + (deviceUsers == null ? 0 : deviceUsers.size()) + ", deviceStatus=" + deviceStatus + "}";
    }
}
