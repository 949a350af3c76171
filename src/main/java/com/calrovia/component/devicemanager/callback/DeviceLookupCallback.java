/*
 * onDeviceFound and onError are the calling names; each forwards to an abstract method, so
 * implementers write only onFound and onFailed.
 */
package com.calrovia.component.devicemanager.callback;

import com.calrovia.component.devicemanager.database.entity.Device;

/**
 * 通过二维码或序列号查询设备的结果
 */
public interface DeviceLookupCallback {

    default void onDeviceFound(Device device) {
        onFound(device);
    }

    void onFound(Device device);

    default void onError(int code, String msg) {
        onFailed(code, msg);
    }

    void onFailed(int code, String msg);
}
