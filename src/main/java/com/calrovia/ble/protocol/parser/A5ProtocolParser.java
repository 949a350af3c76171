/*
 * Joins the indications of one WeChat-protocol device into whole frames and hands each to the
 * listener as hex text with the device id. The buffer and expected length persist across calls
 * under the object lock, so packets must arrive in order; the characteristic UUID plays no part in
 * parsing.
 */
package com.calrovia.ble.protocol.parser;

import com.calrovia.ble.tools.HexUtil;
import com.calrovia.ble.tools.PLogUtil;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Joins the indications of a WeChat-protocol device into frames. A frame starts with 0xFE 0x01 and
 * its length (2 bytes, big-endian, header included) says how many bytes make it whole.
 */
public class A5ProtocolParser {

	private static final int HEADER = 8;

	private final String deviceId;
	private final OnDataPackageParseListener listener;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private int expected;

	public A5ProtocolParser(String deviceId, OnDataPackageParseListener listener) {
		this.deviceId = deviceId;
		this.listener = listener;
	}

	public synchronized void parsingProtobufDataPacket(UUID characteristicUUID, byte[] data) {
		if (data == null || data.length == 0) {
			return;
		}
		if (buffer.size() == 0) {
			if (data.length < 4 || (data[0] & 0xFF) != 0xFE) {
				PLogUtil.e("drop wechat packet without frame head: " + HexUtil.encodeHexStr(data));
				return;
			}
			// The expected length is big-endian and counts the head: bytes 0x00 0x1C mean 28 bytes
			// in all.
			expected = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
			if (expected < HEADER) {
				PLogUtil.e("drop wechat frame with bad length: " + HexUtil.encodeHexStr(data));
				return;
			}
		}
		buffer.write(data, 0, data.length);
		if (buffer.size() >= expected) {
			byte[] frame = buffer.toByteArray();
			buffer.reset();
			// Bytes past the expected length are dropped with the reset, not kept as the start of
			// a next frame.
			byte[] whole = new byte[expected];
			System.arraycopy(frame, 0, whole, 0, expected);
			listener.onReceiveProtobufDataPacket(deviceId, HexUtil.encodeHexStr(whole));
		}
	}
}
