/*
 * Immutable holder that binds a device, a command and its callback so the three can be kept
 * together and sent later. toString shows only the MAC address and the command, and does not throw
 * when the device is null.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * A child command waiting for the one before it to finish.
 */
public class DelayedRequest {

	private final LsDeviceInfo deviceInfo;
	private final ReqestComand commad;
	private final RequestCallback requestCallback;

	/**
	 * References are stored as given and nothing is checked, so any of the three may be null.
	 */
	public DelayedRequest(LsDeviceInfo deviceInfo, ReqestComand commad, RequestCallback requestCallback) {
		this.deviceInfo = deviceInfo;
		this.commad = commad;
		this.requestCallback = requestCallback;
	}

	public LsDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public ReqestComand getCommad() {
		return commad;
	}

	public RequestCallback getRequestCallback() {
		return requestCallback;
	}

	@Override
	public String toString() {
		return "DelayedRequest [" + (deviceInfo == null ? null : deviceInfo.getMacAddress()) + ", " + commad + "]";
	}
}
