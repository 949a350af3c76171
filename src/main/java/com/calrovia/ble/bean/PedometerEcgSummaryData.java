/*
 * Mutable holder of one record's device ids, its start and stop times and its measured values
 * (heart, hrv, heartAge, hz, size). No constructor or setter checks anything, so each field stays
 * null or 0 until it is set, and toString lists every field for logs.
 */
package com.calrovia.ble.bean;

/**
 * Summary of one ECG record stored on the band; its samples follow as PedometerEcgData chunks.
 */
public class PedometerEcgSummaryData {

	private String deviceId;
	private String broadcastId;
	/**
	 * The two times have separate setters and nothing enforces stopUtc >= startUtc, so code that
	 * computes a duration from them must not assume that order.
	 */
	private long startUtc;
	private long stopUtc;
	private int heart;
	private int hrv;
	private int heartAge;
	/**
	 * Kept apart from PedometerEcgData's ecgRate; nothing here copies one into the other.
	 */
	private int hz;
	private int size;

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

	public long getStartUtc() {
		return startUtc;
	}

	public void setStartUtc(long startUtc) {
		this.startUtc = startUtc;
	}

	public long getStopUtc() {
		return stopUtc;
	}

	public void setStopUtc(long stopUtc) {
		this.stopUtc = stopUtc;
	}

	public int getHeart() {
		return heart;
	}

	public void setHeart(int heart) {
		this.heart = heart;
	}

	public int getHrv() {
		return hrv;
	}

	public void setHrv(int hrv) {
		this.hrv = hrv;
	}

	public int getHeartAge() {
		return heartAge;
	}

	public void setHeartAge(int heartAge) {
		this.heartAge = heartAge;
	}

	public int getHz() {
		return hz;
	}

	public void setHz(int hz) {
		this.hz = hz;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public String toString() {
		return "PedometerEcgSummaryData [" + "deviceId=" + deviceId + ", " + "broadcastId=" + broadcastId + ", " + "startUtc=" + startUtc + ", " + "stopUtc=" + stopUtc + ", " + "heart=" + heart + ", " + "hrv=" + hrv + ", " + "heartAge=" + heartAge + ", " + "hz=" + hz + ", " + "size=" + size + "]";
	}
}
