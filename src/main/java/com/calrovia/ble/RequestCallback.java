package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;

/**
 * Result of one request to the A6 band. The worker records the channel (method, oid, sid) the
 * request went out on, so that a busy channel and the request a device push confirms can be found.
 */
public abstract class RequestCallback {

	private int method;
	private byte oid;
	private byte sid;

	public abstract void onSuccess(DeviceDataPackage dataPackage, LsDeviceInfo deviceInfo);

	public abstract void onFail(int errorCode);

	/**
	 * Packets of the request the device has taken so far.
	 */
	public void onProgress(int progress) {
	}

	public void setChanel(int method, byte oid, byte sid) {
		this.method = method;
		this.oid = oid;
		this.sid = sid;
	}

	public boolean isSameChannel(byte sid, int method) {
		return this.sid == sid && this.method == method;
	}

	public boolean isSameChannel(byte sid, byte method, byte otherMethod) {
		return this.sid == sid && (this.method == method || this.method == otherMethod);
	}

	public boolean isSameOid(int oid) {
		return this.oid == (byte) oid;
	}

	public byte getSid() {
		return sid;
	}

	public byte getOid() {
		return oid;
	}

	public int getMethod() {
		return method;
	}
}
