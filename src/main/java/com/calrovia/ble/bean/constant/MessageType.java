package com.calrovia.ble.bean.constant;

/**
 * Phone notification kinds a band can be reminded of.
 */
public enum MessageType {
	INCOMING_CALL,
	SMS,
	WECHAT,
	QQ,
	EMAIL,
	OTHER
}
