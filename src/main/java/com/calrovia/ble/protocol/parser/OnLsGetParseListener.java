package com.calrovia.ble.protocol.parser;

import com.calrovia.ble.protocol.frame.DeviceDataPackage;

/**
 * Results of the request channel: an ack to write back (errorcode not 0 when the device refused
 * the request), and the whole answer.
 */
public interface OnLsGetParseListener {
	void onRquestneedSendAck(String key, byte oId, byte sId, byte[] requesPacket, int errorcode);

	void onMeasuredData(String key, DeviceDataPackage dp, byte oId, byte sId);
}
