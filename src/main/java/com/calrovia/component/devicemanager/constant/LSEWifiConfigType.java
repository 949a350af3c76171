package com.calrovia.component.devicemanager.constant;

/**
 * 设备WIFI配置方式
 */
public enum LSEWifiConfigType {

    /**
     *旧版本配置
     */
    Old,

    /**
     * AirKiss配置
     */
    Airkiss,

    /**
     * SmartLink配置
     */
    SmartLink,

    /**
     *EasyLink配置
     */
    EasyLink
}
