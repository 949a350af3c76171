package com.calrovia.ble.bean.constant;

/**
 * Progress of a firmware upgrade.
 */
public enum DeviceUpgradeStatus {
	FREE,
	UPGRADING,
	UPGRADE_SUCCESS,
	UPGRADE_FAILURE
}
