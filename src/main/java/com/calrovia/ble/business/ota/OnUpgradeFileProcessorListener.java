package com.calrovia.ble.business.ota;

import java.util.List;

/**
 * Told about files read for sending, cut into packets.
 */
public interface OnUpgradeFileProcessorListener {
	void onFileProcessorResults(int totalSize, List<byte[]> packetList, int crc, byte[] packet, String message);
}
