package com.calrovia.ble;

import com.calrovia.ble.tools.PLogUtil;

/**
 * Result of writing a setting to a device.
 */
public abstract class OnSettingListener {

	public void onSuccess(String macAddress) {
		PLogUtil.i("setting written to " + macAddress);
	}

	public void onFailure(int errorCode) {
		PLogUtil.e("setting failed, code=" + errorCode);
	}

	/** A setting's value read back from the device. */
	public void onConfigInfo(Object info) {
		PLogUtil.i("setting read: " + info);
	}
}
