package com.calrovia.ble.bean.constant;

/**
 * Vibration pattern of a reminder.
 */
public enum VibrationMode {
	CONTINUOUS,
	INTERVAL
}
