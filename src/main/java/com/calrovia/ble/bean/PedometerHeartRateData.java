/*
 * Mutable holder of a list of heart rates, together with the device ids, a start utc, a deltaUtc
 * spacing, a sendingPeriod, a remaining count and a measureTime string. The fields are protected,
 * so subclasses can set them directly without going through the setters. toString prints every
 * field, the list included.
 */
package com.calrovia.ble.bean;

/**
 * Heart rates a band measured at a fixed period from utc.
 */
public class PedometerHeartRateData {

	protected String deviceId;
	protected String broadcastId;
	protected int sendingPeriod;
	protected long utc;
	protected int remainCount;
	/**
	 * deltaUtc is an int while utc is a long; no method here works out a time for each entry, so
	 * callers must do that themselves.
	 */
	protected int deltaUtc;
	/**
	 * Stored by reference: setHeartRates keeps the caller's list and getHeartRates returns that
	 * same list, so a change made on either side shows on both. A null list is kept as it is, and
	 * toString prints it as null.
	 */
	protected java.util.List<Integer> heartRates;
	protected String measureTime;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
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

	public void setUtc(long utc) {
		this.utc = utc;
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

	public java.util.List<Integer> getHeartRates() {
		return heartRates;
	}

	public void setHeartRates(java.util.List<Integer> heartRates) {
		this.heartRates = heartRates;
	}

	public String getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(String measureTime) {
		this.measureTime = measureTime;
	}

	@Override
	public String toString() {
		return "PedometerHeartRateData [" + "deviceId=" + deviceId + ", " + "broadcastId=" + broadcastId + ", " + "sendingPeriod=" + sendingPeriod + ", " + "utc=" + utc + ", " + "remainCount=" + remainCount + ", " + "deltaUtc=" + deltaUtc + ", " + "heartRates=" + heartRates + ", " + "measureTime=" + measureTime + "]";
	}
}
