package com.calrovia.component.devicemanager.net;

/**
 * Device ID the server assigns to a band that is being paired.
 */
public interface DeviceIdCallback {

    void onSuccess(String deviceId, String sourceMac);

    void onError(String msg, int code);
}
