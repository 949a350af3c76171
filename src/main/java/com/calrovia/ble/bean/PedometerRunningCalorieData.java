/*
 * Mutable holder of a list of calorie values, together with the device ids, a start utc, a
 * deltaUtc spacing, the counts remainCount and currentUploadingCount, and a measureTime string.
 * The fields are protected, so subclasses can fill them without the setters. No method here checks
 * that either count agrees with the size of the list.
 */
package com.calrovia.ble.bean;

/**
 * Calories a band counted during a run, one value a period from utc.
 */
public class PedometerRunningCalorieData {

	protected String deviceId;
	protected String broadcastId;
	protected long utc;
	protected int deltaUtc;
	protected int remainCount;
	/**
	 * Both counts are stored exactly as given; neither is taken from calories.size() or updated
	 * when the list changes.
	 */
	protected int currentUploadingCount;
	/**
	 * Boxed Doubles held by reference: the setter keeps the caller's list and the getter hands
	 * back that same list, so edits on either side are shared, and the list may hold null entries.
	 */
	protected java.util.List<Double> calories;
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

	public long getUtc() {
		return utc;
	}

	public void setUtc(long utc) {
		this.utc = utc;
	}

	public int getDeltaUtc() {
		return deltaUtc;
	}

	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public int getCurrentUploadingCount() {
		return currentUploadingCount;
	}

	public void setCurrentUploadingCount(int currentUploadingCount) {
		this.currentUploadingCount = currentUploadingCount;
	}

	public java.util.List<Double> getCalories() {
		return calories;
	}

	public void setCalories(java.util.List<Double> calories) {
		this.calories = calories;
	}

	public String getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(String measureTime) {
		this.measureTime = measureTime;
	}

	@Override
	public String toString() {
		return "PedometerRunningCalorieData [" + "deviceId=" + deviceId + ", " + "broadcastId=" + broadcastId + ", " + "utc=" + utc + ", " + "deltaUtc=" + deltaUtc + ", " + "remainCount=" + remainCount + ", " + "currentUploadingCount=" + currentUploadingCount + ", " + "calories=" + calories + ", " + "measureTime=" + measureTime + "]";
	}
}
