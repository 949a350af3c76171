package com.calrovia.ble.bean.constant;

/**
 * Kinds of devices a search can look for; the value is the type code a device info carries.
 */
public enum DeviceType {
	UNKNOWN("00"),
	WEIGHT_SCALE("01"),
	FAT_SCALE("02"),
	HEIGHT_RULER("03"),
	PEDOMETER("04"),
	LSA6("08");

	private final String value;

	DeviceType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static DeviceType getDeviceType(String value) {
		for (DeviceType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
