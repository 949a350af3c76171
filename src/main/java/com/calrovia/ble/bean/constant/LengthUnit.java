package com.calrovia.ble.bean.constant;

/**
 * Distance unit shown by a band.
 */
public enum LengthUnit {
	KILOMETER,
	MILE
}
