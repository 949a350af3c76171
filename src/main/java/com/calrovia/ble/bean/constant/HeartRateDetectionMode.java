package com.calrovia.ble.bean.constant;

/**
 * Heart-rate measurement mode of a band.
 */
public enum HeartRateDetectionMode {
	CLOSE,
	OPEN,
	OPEN_INTELLIGENT
}
