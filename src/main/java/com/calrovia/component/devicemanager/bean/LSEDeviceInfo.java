/*
 * Wraps a single device-info object and exposes five of its text fields through getters that are
 * null-safe, so a search result can be read before or without a wrapped object.
 */
package com.calrovia.component.devicemanager.bean;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * A device found by a search, as handed to the app; it wraps the SDK's device info.
 */
public class LSEDeviceInfo {

    /**
     * Stays null until setLsDeviceInfo runs, and each of the five delegating getters then returns
     * null.
     */
    private LsDeviceInfo lsDeviceInfo;

    public LsDeviceInfo getLsDeviceInfo() {
        return lsDeviceInfo;
    }

    public void setLsDeviceInfo(LsDeviceInfo lsDeviceInfo) {
        this.lsDeviceInfo = lsDeviceInfo;
    }

    public String getDeviceId() {
        return lsDeviceInfo == null ? null : lsDeviceInfo.getDeviceId();
    }

    public String getDeviceName() {
        return lsDeviceInfo == null ? null : lsDeviceInfo.getDeviceName();
    }

    public String getDeviceType() {
        return lsDeviceInfo == null ? null : lsDeviceInfo.getDeviceType();
    }

    public String getMacAddress() {
        return lsDeviceInfo == null ? null : lsDeviceInfo.getMacAddress();
    }

    public String getProtocolType() {
        return lsDeviceInfo == null ? null : lsDeviceInfo.getProtocolType();
    }

    @Override
    public String toString() {
        // A null wrapped object prints as LSEDeviceInfo{null}.
        return "LSEDeviceInfo{" + lsDeviceInfo + "}";
    }
}
