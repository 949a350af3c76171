package com.calrovia.ble;

/**
 * Told when a device could not be reached and its reconnecting was given up.
 */
public interface OnConnectExceptionListener {
	void onConnectException(String broadcastId, int reason);
}
