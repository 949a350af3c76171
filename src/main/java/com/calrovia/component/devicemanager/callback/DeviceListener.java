package com.calrovia.component.devicemanager.callback;

import com.calrovia.ble.bean.constant.DeviceConnectState;

/**
 * 数据接收服务中设备连接状态的变化
 */
public interface DeviceListener {

    /**
     * @param deviceId 设备 ID（未知时为广播 ID）
     * @param state    新的连接状态
     */
    void onDeviceConnectStateChange(String deviceId, DeviceConnectState state);
}
