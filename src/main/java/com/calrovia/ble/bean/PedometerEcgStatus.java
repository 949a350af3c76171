/*
 * Mutable holder tying a status int to the device and broadcast ids it came from; no constructor
 * sets them, so ids start null and status 0.
 */
package com.calrovia.ble.bean;

/**
 * State of a real-time ECG measurement on the band (1 = measuring).
 */
public class PedometerEcgStatus {

	private String deviceId;
	private String broadcastId;
	/**
	 * Public as well as behind getStatus and setStatus, so callers can write it directly; no value
	 * is checked.
	 */
	public int status;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "PedometerEcgStatus [" + "deviceId=" + deviceId + ", " + "broadcastId=" + broadcastId + ", " + "status=" + status + "]";
	}
}
