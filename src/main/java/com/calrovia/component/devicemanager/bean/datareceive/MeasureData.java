/*
 * Base class of the measurement beans in this package. It carries the device, broadcast and user
 * ids and the measurement time, and subclasses extend it with their own readings.
 */
package com.calrovia.component.devicemanager.bean.datareceive;

/**
 * Common part of a measurement from a device: measurementTime in seconds since 1970.
 */
public class MeasureData {

    /**
     * deviceId and broadcastId are separate strings, and nothing here links one to the other.
     */
    private String deviceId;
    private String broadcastId;
    /**
     * A primitive long, so an unset user reads as 0, not null.
     */
    private long userId;
    private long measurementTime;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getMeasurementTime() {
        return measurementTime;
    }

    public void setMeasurementTime(long measurementTime) {
        this.measurementTime = measurementTime;
    }
}
