package com.calrovia.ble;

/**
 * Battery read from a device: its status (0 normal, 1 charging, -1 failed) and voltage, in volts
 * (float) or as the level the device reports (int). A failed read has a null address.
 */
public abstract class OnDeviceReadListener {

	public void onDeviceVoltageValue(byte[] macAddress, int status, float voltage) {
	}

	public void onDeviceVoltageValue(byte[] macAddress, int status, int voltage) {
	}
}
