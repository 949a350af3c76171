/*
 * Each default forwards to the next name, so onBindFailed reaches onFailure and then onFailed, and
 * onPairData reaches onPairingRequest. The last method of each chain is empty, so an event nobody
 * overrides is dropped.
 */
package com.calrovia.component.devicemanager.callback;

import com.calrovia.component.devicemanager.bean.LSEPairRespondData;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.database.entity.DeviceUser;

import java.util.List;

/**
 * 设备绑定结果回调。界面按各自的名字实现，调用方用 onBindSuccess / onBindFailed / onPairData。
 */
public interface BindResultCallback {

    default void onBindSuccess(Device device, List<DeviceUser> deviceUsers) {
        onSuccess(device, deviceUsers);
    }

    default void onSuccess(Device device, List<DeviceUser> deviceUsers) {
    }

    default void onBindFailed(int code, String msg) {
        onFailure(code, msg);
    }

    /**
     * Overriding onFailure ends the chain there, so an onFailed override is then not reached.
     */
    default void onFailure(int code, String msg) {
        onFailed(code, msg);
    }

    default void onFailed(int code, String msg) {
    }

    /**
     * 手环在配对中要求用户确认或输入随机码
     */
    default void onPairData(LSEPairRespondData data) {
        onPairingRequest(data);
    }

    default void onPairingRequest(LSEPairRespondData data) {
    }
}
