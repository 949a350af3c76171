package com.calrovia.component.devicemanager.constant;

/**
 * 有氧运动时手机 GPS 的状态，由 DeviceManager.setAerobicState 转给手环
 */
public enum AerobicState {
    GPS_NOT_OPEN,
    GPS_OPEN,
    GPS_READY,
    ISRUNNING,
    USER_BACK
}
