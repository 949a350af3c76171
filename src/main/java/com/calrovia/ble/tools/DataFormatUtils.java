package com.calrovia.ble.tools;

import java.util.zip.CRC32;

/**
 * Checksums and hex conversion for device packets.
 */
public class DataFormatUtils {

	/**
	 * The standard CRC-32 (polynomial 0x04C11DB7, reflected) of the bytes, as an int.
	 */
	public static int getTabCRC32(byte[] data) {
		CRC32 crc = new CRC32();
		if (data != null) {
			crc.update(data, 0, data.length);
		}
		return (int) crc.getValue();
	}

	/**
	 * Bytes of hex text, or null when the text is null, empty or not hex.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.length() == 0) {
			return null;
		}
		return HexUtil.decodeHex(hexString);
	}

	public static String bytesToHexString(byte[] data) {
		return HexUtil.encodeHexStr(data);
	}
}
