package com.calrovia.component.devicemanager.bean;

/**
 * A user's use of a device as the server keeps it: whether it is the active band and when it last sent data.
 */
public class ActiveDeviceInfo {

    private String deviceId;
    private long userId;
    private boolean active;
    private long lastDataTime;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getLastDataTime() {
        return lastDataTime;
    }

    public void setLastDataTime(long lastDataTime) {
        this.lastDataTime = lastDataTime;
    }
}
