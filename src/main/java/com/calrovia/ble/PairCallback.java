package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.OperationCommand;

/**
 * Course of a pairing: the steps where the device waits for the app (answered through
 * LsBleManager.registeringDeviceID / inputOperationCommand), and the result (status 0 = paired).
 */
public abstract class PairCallback {

	public void onDeviceOperationCommandUpdate(String macAddress, OperationCommand command, Object obj) {
	}

	public abstract void onPairResults(LsDeviceInfo lsDeviceInfo, int status);
}
