/*
 * Callers use onVoltageResult, which forwards status and battery to onVoltageChanged, the one
 * abstract method.
 */
package com.calrovia.component.devicemanager.callback;

/**
 * 设备电量查询结果。status：1 充电中，0 正常，-1 未知
 */
public interface VoltageCallback {

    default void onVoltageResult(int status, int battery) {
        onVoltageChanged(status, battery);
    }

    void onVoltageChanged(int status, int battery);
}
