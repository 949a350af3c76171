package com.calrovia.component.devicemanager.net;

import com.calrovia.component.devicemanager.bean.ActiveDeviceInfo;
import com.calrovia.component.devicemanager.net.bean.ActiveDeviceRespond;

/**
 * Active-device answers: the sync of one device's last data time (ActiveDeviceInfo, onFail) and the activation of a device (ActiveDeviceRespond, onFailure). A caller implements the pair of the request it makes.
 */
public interface ActiveDeviceCallback {

    default void onSuccess(ActiveDeviceInfo info) {
    }

    default void onFail(int code, String msg) {
    }

    default void onSuccess(ActiveDeviceRespond respond) {
    }

    default void onFailure(String msg, int code) {
    }
}
