/*
 * Abstract contract for firmware upgrades keyed by MAC address: start an upgrade from a file with
 * a listener, cancel one or all upgrades, release resources, query state and reach the worker that
 * runs each upgrade.
 */
package com.calrovia.ble.business.ota;

import com.calrovia.ble.OnDeviceUpgradeListener;
import com.calrovia.ble.business.IBaseBusinessCentre;
import com.calrovia.ble.protocol.worker.IBaseDeviceWorker;

import java.io.File;
import java.util.Set;

public abstract class IDeviceUpgradeBusiness extends IBaseBusinessCentre {

	/**
	 * 2 * 60 * 1000 = 120000 ms, which is two minutes.
	 */
	final static int SCAN_TIMEOUT = 2 * 60 * 1000;

	public abstract boolean isUpgradingDevice(String macAddress);

	public abstract void upgradeDevice(String macAddress,
			final File file, OnDeviceUpgradeListener callback);

	public abstract void cancelDeviceUpgrade(String macAddress);

	public abstract void cancelAllDeviceUpgrade();

	public abstract void releaseResourses();

	public abstract boolean isUpgradeCentreInit();

	public abstract Set<String> getAllUpgradeWorkerKey();

	public abstract IBaseDeviceWorker getUpgradeWorker(String macAddress);
}
