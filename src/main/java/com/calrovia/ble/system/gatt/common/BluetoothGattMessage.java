package com.calrovia.ble.system.gatt.common;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.protocol.frame.ResponsePacket;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One GATT operation waiting in a worker's queue: a write of a packet, a read, or switching a
 * characteristic's notifications on or off.
 */
public class BluetoothGattMessage {

	private final CharacteristicStatus action;
	private final BluetoothGattCharacteristic characteristic;
	private final ResponsePacket dataPacket;

	public BluetoothGattMessage(CharacteristicStatus action, BluetoothGattCharacteristic characteristic, ResponsePacket dataPacket) {
		this.action = action;
		this.characteristic = characteristic;
		this.dataPacket = dataPacket;
	}

	public CharacteristicStatus getAction() {
		return action;
	}

	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	public ResponsePacket getDataPacket() {
		return dataPacket;
	}

	@Override
	public String toString() {
		return "BluetoothGattMessage [action=" + action + ", char="
				+ (characteristic == null ? null : characteristic.getUuid()) + ", packet=" + dataPacket + "]";
	}
}
