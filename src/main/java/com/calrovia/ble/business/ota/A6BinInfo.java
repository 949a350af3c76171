package com.calrovia.ble.business.ota;

import com.calrovia.ble.tools.HexUtil;

import java.io.Serializable;

/**
 * One firmware image (bin) of an A6 upgrade file. Its 20-byte record after the file head holds, in
 * little-endian: MCU code (4), version (4 ASCII), offset of the bin in the file (4), size (4),
 * CRC-32 of the bin (4).
 */
public class A6BinInfo implements Serializable {

	public static final int RECORD_SIZE = 20;

	private final int mcuCode;
	private final String version;
	private final int offset;
	private final int size;
	private final int crc;

	public A6BinInfo(byte[] record) {
		mcuCode = HexUtil.bytesToInt2(record, 0);
		version = new String(record, 4, 4).trim();
		offset = HexUtil.bytesToInt2(record, 8);
		size = HexUtil.bytesToInt2(record, 12);
		crc = HexUtil.bytesToInt2(record, 16);
	}

	public int getMcuCode() {
		return mcuCode;
	}

	public String getVersion() {
		return version;
	}

	public int getOffset() {
		return offset;
	}

	public int getSize() {
		return size;
	}

	public int getCrc() {
		return crc;
	}

	@Override
	public String toString() {
		return "A6BinInfo [mcu=" + mcuCode + ", version=" + version + ", offset=" + offset + ", size=" + size + ", crc=" + crc + "]";
	}
}
