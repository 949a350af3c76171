package com.calrovia.ble.bean.constant;

/**
 * Kinds of packets exchanged with a device.
 */
public enum PacketProfile {
	UNKNOWN,
	PACKET_RESPONSE_COMMAND,
	PEDOMETER_DATA_C7,
	PEDOMETER_DATA_C9,
	PEDOMETER_DATA_CA,
	WEIGHT_SCALE_DATA_CE,
	PUSH_CALLS_TO_REMIND_TO_PEDOMETER,
	PUSH_MESSAGE_TO_PEDOMETER
}
