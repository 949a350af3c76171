package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * Result of a request whose answer is parsed into T (a protobuf message of the band, or the raw
 * DeviceDataPackage), with progress of file transfers in bytes.
 */
public abstract class RequestParsedCallback<T> {

	public abstract void onSuccess(T result, LsDeviceInfo deviceInfo);

	public abstract void onFail(int errorCode);

	public void progress(int total, int current) {
	}
}
