package com.calrovia.ble.bean.constant;

/**
 * Which advertisements a search reports: every one, or only devices in pairing or normal mode.
 */
public enum BroadcastType {
	ALL,
	NORMAL,
	PAIR
}
