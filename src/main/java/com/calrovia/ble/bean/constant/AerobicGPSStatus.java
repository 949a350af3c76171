package com.calrovia.ble.bean.constant;

/**
 * State of the phone GPS as told to the band before an aerobic run.
 */
public enum AerobicGPSStatus {
	GPS_READY,
	GPS_OPEN,
	GPS_NOT_OPEN,
	ISRUNNING,
	REJECT
}
