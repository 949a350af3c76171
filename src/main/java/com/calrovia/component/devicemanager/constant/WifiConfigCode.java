/*
 * Success, timeout or network error, passed to DeviceSettingCallbackExt.onConfigResult.
 */
package com.calrovia.component.devicemanager.constant;

/**
 * WIFI 配网结果码
 */
public enum WifiConfigCode {
    WIFI_CONFIG_SUCCESS,
    WIFI_CONFIG_TIMEOUT,
    NET_ERR
}
