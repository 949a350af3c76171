package com.calrovia.ble.bean.constant;

/**
 * Whether a device id handed to a device during pairing is a fresh registration.
 */
public enum DeviceRegisterState {
	NORMAL_UNREGISTER,
	REGISTERED
}
