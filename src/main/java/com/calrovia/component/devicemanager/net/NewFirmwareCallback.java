package com.calrovia.component.devicemanager.net;

import com.calrovia.component.devicemanager.bean.FirmwareInfo;

/**
 * Newest firmware for a device; null when the device is up to date.
 */
public interface NewFirmwareCallback {

    void onSuccess(FirmwareInfo firmwareInfo);

    void onFail(String message, int code);
}
