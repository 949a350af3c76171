/*
 * Reports a found device together with its received signal strength as an int.
 */
package com.calrovia.component.devicemanager.callback;

import com.calrovia.component.devicemanager.bean.LSEDeviceInfo;

/**
 * 搜索到设备
 */
public interface DeviceSearchCallback {

    void onDeviceFound(LSEDeviceInfo deviceInfo, int rssi);
}
