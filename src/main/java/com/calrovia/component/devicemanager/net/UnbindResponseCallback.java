package com.calrovia.component.devicemanager.net;

import com.calrovia.component.devicemanager.net.bean.ActiveDeviceRespond;

/**
 * Server answer to unbinding a device; it holds the user's remaining devices.
 */
public interface UnbindResponseCallback {

    void onSuccess(ActiveDeviceRespond respond);

    void onError(String msg, int code);
}
