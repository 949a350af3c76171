/*
 * Callers use onStateChanged, which forwards to the one abstract method implementers must write.
 */
package com.calrovia.component.devicemanager.callback;

import com.calrovia.ble.bean.constant.DeviceConnectState;

/**
 * 设备连接检查结果
 */
public interface DeviceConnectListener {

    default void onStateChanged(DeviceConnectState state) {
        onConnectStateChanged(state);
    }

    void onConnectStateChanged(DeviceConnectState state);
}
