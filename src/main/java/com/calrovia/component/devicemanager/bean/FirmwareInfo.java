/*
 * Describes one firmware update the server offers for a device: its software and hardware
 * versions, download URL, MD5 checksum and description. All fields are Strings set through
 * setters. It is Serializable, so it can be put into an Intent or Bundle as a whole.
 */
package com.calrovia.component.devicemanager.bean;

import java.io.Serializable;

/**
 * A firmware the server offers for a device.
 */
public class FirmwareInfo implements Serializable {

    private String deviceId;
    private String softwareVersion;
    private String hardwareVersion;
    private String fileUrl;
    /**
     * The checksum exactly as the server sent it; this class never compares it with a downloaded
     * file.
     */
    private String md5;
    private String description;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
}
