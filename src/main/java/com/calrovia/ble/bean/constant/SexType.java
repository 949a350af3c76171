package com.calrovia.ble.bean.constant;

/**
 * Sex of a user.
 */
public enum SexType {
	MALE,
	FEMALE
}
