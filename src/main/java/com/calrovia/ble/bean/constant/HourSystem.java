package com.calrovia.ble.bean.constant;

/**
 * Clock format shown by a band.
 */
public enum HourSystem {
	HOUR_24,
	HOUR_12
}
