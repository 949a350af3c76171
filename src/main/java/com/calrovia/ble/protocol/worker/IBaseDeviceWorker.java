/*
 * Declares what callers use from a per-device worker: starting a connection with a queue of
 * protocol steps and a business status, disconnecting, registering the business listener, and
 * reading the device's address, broadcast ID, info, connect count, connection state and upgrade
 * status.
 */
package com.calrovia.ble.protocol.worker;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.business.BusinessCentreStatus;
import com.calrovia.ble.business.IDeviceBusinessListener;
import com.calrovia.ble.protocol.stack.ProtocolMessage;

import java.util.Queue;

/**
 * A worker runs one device's connection and protocol.
 */
public interface IBaseDeviceWorker {

	void connectDevice(String keyId, Queue<ProtocolMessage> queue, BusinessCentreStatus status);

	void disconnect();

	DeviceConnectState getDeviceConnectState();

	void registerDeviceCentreCallback(IDeviceBusinessListener callback);

	String getSourceMacAddress();

	String getDeviceBroadcastId();

	LsDeviceInfo getDeviceInfo();

	int getDeviceConnectCount();

	DeviceUpgradeStatus getUpgradeStatus();
}
