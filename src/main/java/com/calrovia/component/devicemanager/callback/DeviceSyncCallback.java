/*
 * Reports success and failure through one method, with a flag and the device.
 */
package com.calrovia.component.devicemanager.callback;

import com.calrovia.component.devicemanager.database.entity.Device;

/**
 * 设备信息刷新结果
 */
public interface DeviceSyncCallback {

    void onResult(boolean success, Device device);
}
