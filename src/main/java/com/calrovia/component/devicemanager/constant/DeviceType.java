package com.calrovia.component.devicemanager.constant;

/**
 * 设备大类，由设备的产品类型码决定
 */
public enum DeviceType {
    /** 体重秤（类型码 01） */
    WEIGHT,
    /** 体脂秤（类型码 02） */
    FAT_SCALE,
    /** 手环（类型码 04） */
    PEDOMETER
}
