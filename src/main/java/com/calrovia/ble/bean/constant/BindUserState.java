package com.calrovia.ble.bean.constant;

/**
 * User slot on a multi-user scale.
 */
public enum BindUserState {
	USER_1,
	USER_2,
	USER_3,
	USER_4,
	USER_5,
	USER_6,
	USER_7,
	USER_8,
	UNKNOWN
}
