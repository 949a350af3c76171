package com.calrovia.ble.protocol.stack;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.ProtocolType;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The protocol stacks (ordered steps) a worker runs for a device, by the device's protocol.
 */
public class ProtocolStackClassifier {

	/**
	 * Steps of a data-sync connection. Null for a protocol no worker of this SDK speaks.
	 */
	public static Queue<ProtocolMessage> getDataSyncProtocolStack(LsDeviceInfo deviceInfo) {
		if (deviceInfo == null) {
			return null;
		}
		ProtocolType type = ProtocolType.getProtocolType(deviceInfo.getProtocolType());
		switch (type) {
			case LS_A6:
				return stack(ProtocolWorkflow.CONNECT_DEVICE, ProtocolWorkflow.SET_INDICATE_FOR_CHARACTERISTICS,
						ProtocolWorkflow.WRITE_UTC_TIME, ProtocolWorkflow.WAITING_TO_RECEIVE_DATA);
			case WECHAT_WEIGHT_SCALE:
			case WECHAT_CALL_PEDOMETER:
				return stack(ProtocolWorkflow.CONNECT_DEVICE, ProtocolWorkflow.READ_DEVICE_INFO,
						ProtocolWorkflow.SET_INDICATE_FOR_CHARACTERISTICS, ProtocolWorkflow.WRITE_AUTH_RESPONSE_FOR_WECHAT,
						ProtocolWorkflow.WRITE_INIT_RESPONSE_FOR_WECHAT, ProtocolWorkflow.WAITING_TO_RECEIVE_DATA);
			default:
				return null;
		}
	}

	/**
	 * Steps of a pairing connection of the A6 band.
	 */
	public static Queue<ProtocolMessage> getPairingProtocolStack(LsDeviceInfo deviceInfo) {
		return stack(ProtocolWorkflow.CONNECT_DEVICE, ProtocolWorkflow.SET_INDICATE_FOR_CHARACTERISTICS,
				ProtocolWorkflow.PAIRING_DEVICE, ProtocolWorkflow.DISCONNECT);
	}

	private static Queue<ProtocolMessage> stack(ProtocolWorkflow... steps) {
		Queue<ProtocolMessage> queue = new LinkedList<ProtocolMessage>();
		for (ProtocolWorkflow step : steps) {
			queue.add(new ProtocolMessage(step));
		}
		return queue;
	}
}
