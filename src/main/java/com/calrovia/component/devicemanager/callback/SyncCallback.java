/*
 * Reports success with no data, or failure with a code and message.
 */
package com.calrovia.component.devicemanager.callback;

/**
 * 从服务器同步设备数据的结果
 */
public interface SyncCallback {

    void onSuccess();

    void onFail(int code, String msg);
}
