package com.calrovia.ble.business;

/**
 * What a worker or business centre is doing.
 */
public enum BusinessCentreStatus {
	FREE,
	SEARCHING,
	PAIRING,
	SYNCING,
	UPGRADING
}
