package com.calrovia.component.devicemanager.net;

import com.calrovia.component.devicemanager.database.entity.Device;

import java.util.List;

/**
 * Devices the user had bound before.
 */
public interface HistoryDevicesNetCallback {

    void onSuccess(List<Device> devices);

    void onFail(String message, int code);
}
