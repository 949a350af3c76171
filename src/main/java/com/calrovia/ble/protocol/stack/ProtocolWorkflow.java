package com.calrovia.ble.protocol.stack;

/**
 * Steps of a connection's protocol stack, run in queue order by a worker.
 */
public enum ProtocolWorkflow {
	CONNECT_DEVICE,
	READ_DEVICE_INFO,
	SET_INDICATE_FOR_CHARACTERISTICS,
	WRITE_UTC_TIME,
	WRITE_AUTH_RESPONSE,
	WRITE_AUTH_RESPONSE_FOR_WECHAT,
	WRITE_INIT_RESPONSE_FOR_WECHAT,
	PAIRING_DEVICE,
	WAITING_TO_RECEIVE_DATA,
	DISCONNECT
}
