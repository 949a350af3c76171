package com.calrovia.ble.protocol.parser;

/**
 * A whole WeChat-protocol frame, as hex text.
 */
public interface OnDataPackageParseListener {
	void onReceiveProtobufDataPacket(String deviceId, String dataContent);
}
