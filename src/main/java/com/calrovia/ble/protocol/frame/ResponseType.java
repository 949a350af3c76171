package com.calrovia.ble.protocol.frame;

/**
 * What a packet queued for writing is: an A6 request frame or a WeChat-protocol confirm.
 */
public enum ResponseType {
	REQUEST_LSA6,
	RESPONSE_WECHAT_DATA_CONFIRM,
	NO_RESPONSE
}
