package com.calrovia.ble.bean.constant;

/**
 * Whether a device's call/notification service can take pushes.
 */
public enum CallerServiceState {
	AVAILABLE,
	UNAVAILABLE
}
