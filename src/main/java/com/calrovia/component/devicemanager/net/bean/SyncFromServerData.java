/*
 * Holds one sync download: like a bind reply but for many devices at once, with the time ts in
 * place of a status; each setter stores the given reference and each getter returns it, so unset
 * lists stay null.
 */
package com.calrovia.component.devicemanager.net.bean;

import com.calrovia.component.devicemanager.bean.ActiveDeviceInfo;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceSetting;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;
import java.util.List;

/**
 * Device data changed on the server since the last sync; ts is the server time of the newest change.
 */
public class SyncFromServerData {

    private long ts;
    /**
     * May hold many devices; the users, settings and active states that follow are flat lists, not
     * grouped by device here.
     */
    private List<Device> devices;
    private List<DeviceUser> deviceUsers;
    private List<DeviceSetting> deviceSettings;
    /**
     * The same ActiveDeviceInfo type that the bind reply uses for its active states.
     */
    private List<ActiveDeviceInfo> deviceUserExts;

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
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
}
