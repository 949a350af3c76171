package com.calrovia.ble.bean.constant;

/**
 * Days of the week for repeated reminders.
 */
public enum WeekDay {
	MONDAY,
	TUESDAY,
	WEDNESDAY,
	THURSDAY,
	FRIDAY,
	SATURDAY,
	SUNDAY
}
