/*
 * Carries the sports mode, data type and reserved value for a sports status, with the mode
 * starting as RUNNING; the fields are protected, so subclasses can read them directly.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PedometerSportsType;

public class PedometerSportsStatus{
	protected int dataType;
	protected PedometerSportsType sportsMode = PedometerSportsType.RUNNING;
	protected int reserved;
	/**
	 * Public and read or written directly, with no accessor.
	 */
	public int  LSA6DataType;
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public PedometerSportsType getSportsMode() {
		return sportsMode;
	}
	public void setSportsMode(PedometerSportsType sportsMode) {
		this.sportsMode = sportsMode;
	}
	public int getReserved() {
		return reserved;
	}
	public void setReserved(int reserved) {
		this.reserved = reserved;
	}
	

}
