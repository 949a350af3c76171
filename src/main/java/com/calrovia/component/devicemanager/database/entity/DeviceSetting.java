/*
 * Holds one stored setting of a device: the device it belongs to, which setting it is, its content
 * text, and the bookkeeping fields updated, uploadFlag and deleted that DeviceSettingDao persists
 * alongside. The getters and setters change only this object. update is the one method that also
 * writes through to storage via DeviceDbHelper.
 */
package com.calrovia.component.devicemanager.database.entity;

import com.calrovia.component.devicemanager.database.DeviceDbHelper;

/**
 * One setting of a device: settingClass is the simple name of its Cfg class and content its JSON.
 */
public class DeviceSetting {

    private String id;
    private String deviceId;
    private String settingClass;
    private String content;
    private long updated;
    private boolean uploadFlag;
    private boolean deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSettingClass() {
        return settingClass;
    }

    public void setSettingClass(String settingClass) {
        this.settingClass = settingClass;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public boolean isUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Replaces the content, marks the setting for upload and stores it.
     */
    public void update(String content) {
        this.content = content;
        this.deleted = false;
        this.uploadFlag = false;
        this.updated = System.currentTimeMillis();
        // The fields are set before saving, so the stored row carries the new content, a cleared
        // deleted flag, uploadFlag reset to false and updated as the current epoch milliseconds. A
        // setting marked deleted is revived by this call.
        DeviceDbHelper.saveDeviceSetting(this);
    }
}
