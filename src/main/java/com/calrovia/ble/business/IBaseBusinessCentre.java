package com.calrovia.ble.business;

/**
 * A business centre runs one kind of work (sync, upgrade, ...) over the workers of its devices.
 */
public abstract class IBaseBusinessCentre {

	protected BusinessCentreStatus centreStatus = BusinessCentreStatus.FREE;

	public BusinessCentreStatus getCentreStatus() {
		return centreStatus;
	}
}
