/*
 * onSuccess carries the firmware info; onFail forwards to the abstract onFailed, which
 * implementers write.
 */
package com.calrovia.component.devicemanager.callback;

import com.calrovia.component.devicemanager.bean.FirmwareInfo;

/**
 * 新固件查询结果
 */
public interface FirmwareCallback {

    void onSuccess(FirmwareInfo firmwareInfo);

    default void onFail(int code, String msg) {
        onFailed(code, msg);
    }

    void onFailed(int code, String msg);
}
