package com.calrovia.ble.bean.constant;

/**
 * Sport of a band's sport record.
 */
public enum PedometerSportsType {
	RUNNING,
	WALKING,
	CYCLING,
	SWIMMING,
	FITNESS
}
