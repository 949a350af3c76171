package com.calrovia.ble.tools.lsa6;

import com.calrovia.ble.protobuf.bean.LSHLogin;

import java.util.TimeZone;

/**
 * The phone's time and zone in the form the A6 band takes them (oid 5).
 */
public class TimeZoneUtils {

	/**
	 * A SyncTime bond status with the current UTC seconds and the zone offset in minutes, daylight
	 * saving included.
	 */
	public static LSHLogin.LSHBondStatus getCurrentTimezoneTime() {
		long now = System.currentTimeMillis();
		int offsetMinutes = TimeZone.getDefault().getOffset(now) / 60000;
		return LSHLogin.LSHBondStatus.newBuilder()
				.setPhoneType(LSHLogin.LSHPhoneType.Android)
				.setStatus(LSHLogin.LSHBondStatus.LSHStatus.SyncTime)
				.setUtc((int) (now / 1000L))
				.setTimeZone(offsetMinutes)
				.build();
	}
}
