/*
 * onError forwards to the abstract onFailed, so implementers write onSuccess and onFailed.
 */
package com.calrovia.component.devicemanager.callback;

/**
 * 设备用户操作（解绑等）结果
 */
public interface DeviceUserCallback {

    void onSuccess();

    default void onError(int code, String msg) {
        onFailed(code, msg);
    }

    void onFailed(int code, String msg);
}
