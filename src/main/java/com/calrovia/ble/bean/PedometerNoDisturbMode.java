/*
 * Mutable holder of an enable flag, start and end time strings and a raiseToWake flag, all four
 * set by the only constructor and each changeable later.
 */
package com.calrovia.ble.bean;

/**
 * Time span ("H:m") in which a band stays silent.
 */
public class PedometerNoDisturbMode {

	private boolean enable;
	/**
	 * Times are kept as unparsed strings with no check on their format or order, and turning the
	 * mode off leaves both times as they were.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Its setter is named setEnableRaise, while the getter is isRaiseToWake.
	 */
	private boolean raiseToWake;

	public PedometerNoDisturbMode(boolean enable, String startTime, String endTime, boolean raiseToWake) {
		this.raiseToWake = raiseToWake;
		this.enable = enable;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isRaiseToWake() {
		return raiseToWake;
	}

	public void setEnableRaise(boolean raiseToWake) {
		this.raiseToWake = raiseToWake;
	}

	@Override
	public String toString() {
		return "PedometerNoDisturbMode [" + "enable=" + enable + ", " + "startTime=" + startTime + ", " + "endTime=" + endTime + "]";
	}
}
