/*
 * Mutable holder of a start and an end time string, both set by the constructor and replaceable
 * through the setters.
 */
package com.calrovia.ble.bean;

/**
 * Time span ("H:m") in which a band dims its screen.
 */
public class PedometerNightMode {

	/**
	 * Kept as unparsed strings, so a badly formed time or an end before the start is not caught
	 * here.
	 */
	private String startTime;
	private String endTime;

	public PedometerNightMode(String startTime, String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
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

	@Override
	public String toString() {
		return "PedometerNightMode [" + "startTime=" + startTime + ", " + "endTime=" + endTime + "]";
	}
}
