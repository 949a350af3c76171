package com.calrovia.ble.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Hex text and byte-order helpers.
 */
public class HexUtil {

	private static final char[] DIGITS_UPPER = "0123456789ABCDEF".toCharArray();

	/**
	 * Upper-case hex text of the bytes, two characters a byte, no separators. Null gives "".
	 */
	public static String encodeHexStr(byte[] data) {
		if (data == null) {
			return "";
		}
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = DIGITS_UPPER[(data[i] >> 4) & 0x0F];
			out[i * 2 + 1] = DIGITS_UPPER[data[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * Bytes of hex text; spaces are ignored. Null, odd-length or non-hex text gives null.
	 */
	public static byte[] decodeHex(String hex) {
		if (hex == null) {
			return null;
		}
		String s = hex.replace(" ", "");
		if (s.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(i * 2), 16);
			int lo = Character.digit(s.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/**
	 * Little-endian int from four bytes at offset, as the A6 file heads store it.
	 */
	public static int bytesToInt2(byte[] src, int offset) {
		return (src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8) | ((src[offset + 2] & 0xFF) << 16)
				| ((src[offset + 3] & 0xFF) << 24);
	}

	/**
	 * ECG samples of hex text holding 16-bit little-endian signed values, as the band sends them.
	 * A trailing odd byte is ignored; null or bad text gives an empty list.
	 */
	public static List<Integer> ecodeEcgData(String dataHex) {
		List<Integer> samples = new ArrayList<Integer>();
		byte[] data = decodeHex(dataHex);
		if (data == null) {
			return samples;
		}
		for (int i = 0; i + 1 < data.length; i += 2) {
			samples.add((int) (short) ((data[i] & 0xFF) | ((data[i + 1] & 0xFF) << 8)));
		}
		return samples;
	}
}
