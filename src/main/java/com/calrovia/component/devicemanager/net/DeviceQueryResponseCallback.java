package com.calrovia.component.devicemanager.net;

import com.calrovia.component.devicemanager.database.entity.Device;

/**
 * A device looked up on the server.
 */
public interface DeviceQueryResponseCallback {

    void onSuccess(Device device);

    void onError(String msg, int code);
}
