package com.calrovia.ble.bean.constant;

/**
 * Which GATT services a worker enables: all, or only the vendor-defined ones.
 */
public enum GattServiceType {
	ALL,
	USER_DEFINED
}
