/*
 * Collects one batch of sleep readings together with the time the batch starts. The start time is
 * held twice, as utc seconds and as a Date, and the two setters keep them in step. Readings are
 * appended one at a time through addSleeps and counted by getLength. Equality and hash use only
 * sendingPeriod and utc, so batches with different readings or devices still compare equal.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PedometerSleepData {
	@Deprecated
	private int sendingPeriod;// 变为废弃字段
	private long utc;// 秒数
	private int remainCount;// 剩余数据量
	private int deltaUtc;// 时间间隔
	private List<Integer> sleeps;// 睡眠数据
	private Date measureTime;// 计算的时间；
	private String deviceId;
	private String broadcastId;
	private int mioSleepOriginSize;
	/**
	 * Set together with mioSleepOriginSize in one call; starts empty, with size 0.
	 */
	private String mioSleepOriginData = "";

	/**
	 * Starts with an empty reading list and a Date of the current time, so measureTime is not
	 * null, though utc stays 0 until a setter runs.
	 */
	public PedometerSleepData() {
		super();
		sleeps = new ArrayList<Integer>();
		this.measureTime = new Date();
	}

	public void setMioSleepOriginData(String state, int lenth) {
		this.mioSleepOriginData = state;
		this.mioSleepOriginSize = lenth;
	}

	public String getMioSleepOriginData() {
		return mioSleepOriginData;
	}

	public int getMioSleepOriginSize() {
		return mioSleepOriginSize;
	}

	public int getSendingPeriod() {
		return sendingPeriod;
	}

	public void setSendingPeriod(int sendingPeriod) {
		this.sendingPeriod = sendingPeriod;
	}

	public long getUtc() {
		return utc;
		
	}

	/**
	 * Converts seconds to milliseconds in place on the held Date, so utc 1000 gives 1,000,000 ms;
	 * anyone holding that Date from getMeasureTime sees the change.
	 */
	public void setUtc(long utc) {
		this.utc = utc;
		this.measureTime.setTime(utc * 1000);
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public int getDeltaUtc() {
		return deltaUtc;
	}

	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
	}

	public int getLength() {
		return sleeps.size();
	}

	public List<Integer> getSleeps() {
		return sleeps;
	}

	public void addSleeps(int sleep) {
		this.sleeps.add(sleep);
	}

	public Date getMeasureTime() {
		return measureTime;
	}

	/**
	 * A null argument leaves both fields as they were; otherwise milliseconds are cut to whole
	 * seconds, so 1,500 ms gives utc 1.
	 */
	public void setMeasureTime(Date measureTime) {
		if (measureTime == null)
			return;
		this.measureTime = measureTime;
		this.utc = measureTime.getTime() / 1000;
	}


	/**
	 * Must stay in line with equals, which compares the same two fields.
	 */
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
		PedometerSleepData other = (PedometerSleepData) obj;
		if (sendingPeriod != other.sendingPeriod)
			return false;
		if (utc != other.utc)
			return false;
		return true;
	}

	/**
	 * The id accessors are synchronized on this object, unlike the rest of the class.
	 */
	public synchronized String getDeviceId() {
		return deviceId;
	}

	public synchronized void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public synchronized String getBroadcastId() {
		return broadcastId;
	}

	public synchronized void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	@Override
	public String toString() {
		return "PedometerSleepData [deviceId=" + deviceId + ", broadcastId=" + broadcastId
				+ ", sendingPeriod=" + sendingPeriod + ", utc=" + utc + ", remainCount=" + remainCount
				+ ", deltaUtc=" + deltaUtc + ", sleeps=" + getSleepStatus() + ", measureTime=" + measureTime + "]";
	}

	/**
	 * Walks a copy of the list and joins each reading followed by ";", so [3, 1] gives "3;1;"; an
	 * empty list gives the text "null".
	 */
	private String getSleepStatus() {
		if (sleeps == null || sleeps.size() == 0) {
			return "null";
		}
		StringBuffer status = new StringBuffer();
		List<Integer> sleeps = new ArrayList<Integer>(this.sleeps);
		Iterator<Integer> itst = sleeps.iterator();
		while (itst.hasNext()) {
			Integer st = itst.next();
			status.append(st + ";");
		}
		return status.toString();
	}

}
