package com.calrovia.ble.bean.constant;

/**
 * Goal kind of a band's encouragement.
 */
public enum PedometerEncourageType {
	STEP,
	CALORIE,
	DISTANCE
}
