/*
 * Adds a sports mode, a data type and a reserved value to the calorie record it extends, each
 * stored by its setter with no check. toString also prints fields declared in the parent class,
 * such as calories and measureTime.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PedometerSportsType;

public class PedometerSportsCalorieData extends PedometerRunningCalorieData {

	protected int dataType;
	/**
	 * Starts as RUNNING, so a record whose mode is never set reports running.
	 */
	private PedometerSportsType sportsMode = PedometerSportsType.RUNNING;
	protected int reserved;
	public static final int MANUAL = 0;
	public static final int AUTO =  1 ;
	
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
	@Override
	public String toString() {
		return "PedometerSportsCalorieData [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", utc=" + utc
				+ ", deltaUtc=" + deltaUtc + ", remainCount=" + remainCount + ", currentUploadingCount="
				+ currentUploadingCount + ", calories=" + calories + ", measureTime=" + measureTime + ", dataType="
				+ dataType + ", sportsMode=" + sportsMode + ", reserved=" + reserved + "]";
	}
	

}
