package com.calrovia.ble.bean.constant;

/**
 * Wrist a band is worn on.
 */
public enum PedometerWearingStyles {
	LEFT,
	RIGHT
}
