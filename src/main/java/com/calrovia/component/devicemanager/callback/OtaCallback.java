/*
 * Reports upgrade progress as an int, plus a final success or failure.
 */
package com.calrovia.component.devicemanager.callback;

/**
 * 固件升级进度与结果
 */
public interface OtaCallback {

    void onProgress(int progress);

    void onSuccess();

    void onFail(int code, String msg);
}
