/*
 * Mutable record for one raw sleep upload: the user and device, when it was measured, the raw
 * payload as a hex string with its length, a time offset, a processed flag and descriptive
 * strings. SleepOriginDataDao maps each field to one column, and SleepOriginDataDaoStore fills in
 * the id on save and sets processed.
 */
package com.calrovia.component.devicemanager.data.sleep.db.entity;

/**
 * A raw sleep record of a band as stored; processed once the app has analysed it.
 */
public class SleepOriginData {

    /**
     * String primary key; null until SleepOriginDataDaoStore.save assigns a 32 character UUID.
     */
    private String id;
    private long userId;
    private String deviceId;
    /**
     * The seven-day purge compares this with the current time in seconds, so it is treated as
     * epoch seconds.
     */
    private long measurementTime;
    /**
     * Stored beside hexData; nothing here checks that the two agree.
     */
    private int dataLen;
    private String hexData;
    private int timeOffset;
    /**
     * False on creation; the unprocessed query selects rows where this is false.
     */
    private boolean processed;
    private String platform;
    private String appKey;
    private String model;
    private String softwareVersion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getMeasurementTime() {
        return measurementTime;
    }

    public void setMeasurementTime(long measurementTime) {
        this.measurementTime = measurementTime;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public String getHexData() {
        return hexData;
    }

    public void setHexData(String hexData) {
        this.hexData = hexData;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
