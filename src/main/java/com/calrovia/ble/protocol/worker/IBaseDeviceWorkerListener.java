/*
 * Abstract class with empty bodies, so a worker overrides only the events it reacts to. The
 * pairing worker, for example, overrides connection state, service discovery, characteristic
 * status, write and change, and leaves connection requests and reads as no-ops. Events carry the
 * service and characteristic UUIDs, so one listener can route several channels itself.
 */
package com.calrovia.ble.protocol.worker;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.protocol.frame.ResponseType;
import com.calrovia.ble.system.gatt.common.LSDeviceGattService;

import java.util.UUID;

/**
 * GATT events a worker's base hands to the worker's protocol logic, on the worker's thread.
 */
public abstract class IBaseDeviceWorkerListener {

	public void onConnectionRequestNotify(String address) {
	}

	public void onConnectionStateChange(String address, DeviceConnectState state) {
	}

	public void onServicesDiscover(LSDeviceGattService deviceGattService) {
	}

	public void onCharacteristicWrite(UUID serviceUUID, UUID characteristicUUID, byte[] content, ResponseType type) {
	}

	public void onCharacteristicStatusChange(CharacteristicStatus status, boolean isDone, UUID serviceUUID, UUID characteristicUUID) {
	}

	public void onCharacteristicRead(UUID serviceUUID, UUID charaUUID, byte[] content) {
	}

	public void onCharacteristicChange(UUID serviceUUID, UUID characteristicUUID, byte[] content) {
	}
}
