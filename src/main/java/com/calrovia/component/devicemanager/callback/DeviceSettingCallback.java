/*
 * onFail forwards to onFailure, which forwards to onFailed, so by default a failure under any of
 * the three names reaches onFailed.
 */
package com.calrovia.component.devicemanager.callback;

/**
 * 设备设置结果。失败的调用名有 onFailure / onFail，实现方写 onFailure 或 onFailed 之一。
 */
public interface DeviceSettingCallback {

    void onSuccess();

    default void onFailure(int code, String msg) {
        onFailed(code, msg);
    }

    default void onFailed(int code, String msg) {
    }

    default void onFail(int code, String msg) {
        onFailure(code, msg);
    }
}
