/*
 * Wraps a BluetoothGatt and answers every query from its current service list, so results reflect
 * the last discovery. When a service is absent, characteristic lookups return null and list
 * queries return an empty list.
 */
package com.calrovia.ble.system.gatt.common;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The services a connected device offers, as discovered.
 */
public class LSDeviceGattService {

	private final BluetoothGatt gatt;

	public LSDeviceGattService(BluetoothGatt gatt) {
		this.gatt = gatt;
	}

	public List<BluetoothGattService> getServices() {
		return gatt.getServices();
	}

	public BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
		// Null when either the service or the characteristic is missing.
		BluetoothGattService service = gatt.getService(serviceUUID);
		return service == null ? null : service.getCharacteristic(characteristicUUID);
	}

	/**
	 * Characteristics that can notify or indicate, in discovery order.
	 */
	public List<BluetoothGattCharacteristic> getEnableCharacteristics() {
		List<BluetoothGattCharacteristic> list = new ArrayList<BluetoothGattCharacteristic>();
		for (BluetoothGattService service : gatt.getServices()) {
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				int p = c.getProperties();
				// Either property qualifies; for example, a characteristic with only INDICATE is
				// included.
				if ((p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/**
	 * Characteristics of the device-information service that can be read.
	 */
	public List<BluetoothGattCharacteristic> getReadableCharacteristics(UUID serviceUUID) {
		List<BluetoothGattCharacteristic> list = new ArrayList<BluetoothGattCharacteristic>();
		// Any service UUID works, and a missing service gives an empty list.
		BluetoothGattService service = gatt.getService(serviceUUID);
		if (service != null) {
			for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
				if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
					list.add(c);
				}
			}
		}
		return list;
	}

	public boolean hasService(UUID serviceUUID) {
		return gatt.getService(serviceUUID) != null;
	}
}
