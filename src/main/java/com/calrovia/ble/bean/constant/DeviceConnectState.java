package com.calrovia.ble.bean.constant;

/**
 * Link state of a device.
 */
public enum DeviceConnectState {
	UNKNOWN,
	CONNECTING,
	CONNECTED_SUCCESS,
	CONNECTED_FAILED,
	DISCONNECTED
}
