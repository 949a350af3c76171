/*
 * Holds a batch of step counts with its start time as both utc seconds and a Date, and setUtc and
 * setDate keep the two in step. Steps are appended through addSteps and counted by getLength.
 * Equality and hash depend only on sendingPeriod and utc.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Deprecated
public class PedometerStepBatching {

	private long utc;
	
	private int remainCount;
	
	/**
	 * Defaults to 2, and deltaUtc to 20, when never set.
	 */
	private int sendingPeriod = 2;

	private int deltaUtc = 20;
	
	private float batteryVoltage;
	
	private List<Integer> steps;
	
	private Date date ;

	public PedometerStepBatching() {}

	public int getSendingPeriod() {
		return sendingPeriod;
	}

	public void setSendingPeriod(int sendingPeriod) {
		this.sendingPeriod = sendingPeriod;
	}

	public int getDeltaUtc() {
		return deltaUtc;
	}

	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
	}

	public long getUtc() {
		return utc;
	}

	/**
	 * Writes seconds times 1000 into the held Date, so utc 60 sets it to 60,000 ms.
	 */
	public void setUtc(long utc) {
		this.utc = utc;
		date.setTime(utc * 1000);
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Null is ignored; otherwise the new Date replaces the held one and utc becomes its
	 * milliseconds divided by 1000, with any remainder dropped.
	 */
	public void setDate(Date date) {
		if(date == null) return ;
		this.date = date;
		this.utc =date.getTime() / 1000 ;
	}

	public float getBatteryVoltage() {
		return batteryVoltage;
	}

	public void setBatteryVoltage(float batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public int getLength() {
		return steps.size();
	}

	public List<Integer> getSteps() {
		return steps;
	}

	public void addSteps(int step) {
		this.steps.add(step);
	}
	

	{
		// Instance initializer runs before the constructor body, so steps and date already exist
		// when setUtc or addSteps is first called.
		steps = new ArrayList<Integer>();
		date = new Date();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + sendingPeriod;
		result = prime * result + (int) (utc ^ (utc >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PedometerStepBatching other = (PedometerStepBatching) obj;
		if (sendingPeriod != other.sendingPeriod)
			return false;
		if (utc != other.utc)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Labels deltaUtc as timeGap and leaves the date out.
		return "PedometerStepBatching [sendingPeriod=" + sendingPeriod + ", timeGap=" + deltaUtc + ", utc=" + utc + ", batteryVoltage="
				+ batteryVoltage + ", remainCount=" + remainCount + ", steps=" + steps + "]";
	}
	
	

}
