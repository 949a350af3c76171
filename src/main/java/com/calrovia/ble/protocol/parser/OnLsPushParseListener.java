package com.calrovia.ble.protocol.parser;

import com.calrovia.ble.protocol.frame.DeviceDataPackage;

/**
 * Results of the push channel: an ack to write back, measured data, and notification control
 * requests (oid 0x49).
 */
public interface OnLsPushParseListener {
	void onRquestneedSendAck(String key, byte oId, byte sId, byte[] requesPacket);

	void onMeasuredData(String key, byte oId, byte sId, DeviceDataPackage dp);

	void onPushData(String key, byte oId, byte sId, DeviceDataPackage dp);
}
