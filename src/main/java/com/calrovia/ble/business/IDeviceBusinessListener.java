package com.calrovia.ble.business;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.protocol.frame.DeviceDataPackage;
import com.calrovia.ble.protocol.worker.IBaseDeviceWorker;

/**
 * What a worker reports to the business centre that runs it.
 */
public interface IDeviceBusinessListener {

	void onDeviceConnectStateChange(String broadcastId, DeviceConnectState state, IBaseDeviceWorker worker);

	void onDeviceCallServiceStateChange(String macAddress, CallerServiceState state);

	void onCancelReconnectReauest(LsDeviceInfo deviceInfo, IBaseDeviceWorker worker);

	/** Data the A6 band sent on its own. */
	void onLsa6DeviceMeasureDataNotify(LsDeviceInfo deviceInfo, DeviceDataPackage dataPackage, Object extra);

	/** Manufacturer data of a WeChat-protocol device, as hex text. */
	void onNewDeviceMeasureDataNotify(LsDeviceInfo deviceInfo, String data, PacketProfile type);
}
