package com.calrovia.ble.bean.constant;

/**
 * Protocols the devices speak. The name is what LsDeviceInfo.getProtocolType holds.
 */
public enum ProtocolType {
	UNKNOWN,
	A2,
	A3,
	A5,
	A6,
	LS_A6,
	WECHAT_WEIGHT_SCALE,
	WECHAT_CALL_PEDOMETER;

	/**
	 * Null or unknown names give UNKNOWN instead of throwing.
	 */
	public static ProtocolType getProtocolType(String name) {
		if (name == null) {
			return UNKNOWN;
		}
		for (ProtocolType type : values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
