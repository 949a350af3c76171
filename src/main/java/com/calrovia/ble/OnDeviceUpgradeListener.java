/*
 * Receives upgrade callbacks: progress reporting is optional to override and empty by default,
 * while status changes must be implemented by every subclass.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;

/**
 * Course of a firmware upgrade.
 */
public abstract class OnDeviceUpgradeListener {

	public void onDeviceUpgradeProcess(String macAddress, int progress) {
	}

	public abstract void onDeviceUpgradeStatusChange(String macAddress, DeviceUpgradeStatus status, int errorCode);
}
