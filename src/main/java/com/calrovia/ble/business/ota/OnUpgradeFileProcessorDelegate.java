package com.calrovia.ble.business.ota;

/**
 * Result of reading a plain file to send: its bytes and CRC-32, or a null packet.
 */
public interface OnUpgradeFileProcessorDelegate {
	void onFileProcessorResults(int totalSize, byte[] packet, int crc, String message);
}
