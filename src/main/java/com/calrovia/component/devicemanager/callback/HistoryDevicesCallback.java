/*
 * Delivers the device list on success, or an error code and message on failure.
 */
package com.calrovia.component.devicemanager.callback;

import com.calrovia.component.devicemanager.database.entity.Device;

import java.util.List;

/**
 * 服务器上的历史绑定设备
 */
public interface HistoryDevicesCallback {

    void onSuccess(List<Device> devices);

    void onFail(int code, String msg);
}
