package com.calrovia.ble.bean.constant;

/**
 * Screen orientation of a band.
 */
public enum PedometerScreenMode {
	VERTICAL,
	HORIZONTAL
}
