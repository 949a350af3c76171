package com.calrovia.ble.bean.constant;

/**
 * Kinds of settings written to an A6 weight scale.
 */
public enum DeviceConfigInfoType {
	A6_WEIGHT_SCALE_USER_INFO,
	A6_WEIGHT_SCALE_UNIT,
	A6_WEIGHT_SCALE_UNBIND
}
