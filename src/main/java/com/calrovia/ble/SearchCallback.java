package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * Devices found by a search: advertising ones, and ones the phone is already connected to.
 */
public abstract class SearchCallback {

	public abstract void onSearchResults(LsDeviceInfo lsDeviceInfo);

	public void onSystemConnectedDevice(String deviceName, String macAddress) {
	}
}
