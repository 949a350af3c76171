/*
 * Holds the most recent battery reading and status code for one device, with the time they were
 * recorded in updated.
 */
package com.calrovia.component.devicemanager.database.entity;

/**
 * Last known state of a device: battery level (-1 unknown) and status (1 charging, 0 normal, -1 unknown).
 */
public class DeviceStatus {

    private String deviceId;
    private int battery;
    private int status;
    private long updated;

    public DeviceStatus() {
    }

    /**
     * Stamps updated with the current epoch milliseconds. The no-argument constructor leaves
     * updated at 0, and DeviceStatusDao.readEntity then sets it from the stored row.
     */
    public DeviceStatus(String deviceId, int battery, int status) {
        this.deviceId = deviceId;
        this.battery = battery;
        this.status = status;
        this.updated = System.currentTimeMillis();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    @Override
    public String toString() {
        // updated is left out of the string.
        return "DeviceStatus{deviceId=" + deviceId + ", battery=" + battery + ", status=" + status + "}";
    }
}
