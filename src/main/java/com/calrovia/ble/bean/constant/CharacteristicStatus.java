package com.calrovia.ble.bean.constant;

/**
 * GATT characteristic operations and their completions.
 */
public enum CharacteristicStatus {
	ENABLE_CHARACTERISTIC,
	DISABLE_CHARACTERISTIC,
	ENABLE_DONE,
	DISABLE_DONE,
	READ_CHARACTERISTIC,
	WRITE_CHARACTERISTIC
}
