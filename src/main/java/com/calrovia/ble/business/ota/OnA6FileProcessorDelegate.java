package com.calrovia.ble.business.ota;

/**
 * Result of reading an A6 upgrade file: its head with the bins, or null and a result code.
 */
public interface OnA6FileProcessorDelegate {
	void onFileProcessorResults(A6UpgradHead upgradHead, int resultCode, String message);
}
