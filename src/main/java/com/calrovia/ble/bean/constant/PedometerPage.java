package com.calrovia.ble.bean.constant;

/**
 * Pages a band can show.
 */
public enum PedometerPage {
	TIME,
	STEP,
	CALORIE,
	DISTANCE,
	HEART_RATE,
	RUNNING,
	ECG,
	BATTERY
}
