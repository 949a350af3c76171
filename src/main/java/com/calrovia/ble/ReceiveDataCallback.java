package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerEcgData;
import com.calrovia.ble.bean.PedometerEcgStatus;
import com.calrovia.ble.bean.PedometerEcgSummaryData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

/**
 * What the data-receive service hands on from the measured devices (see
 * LsBleManager.startDataReceiveService).
 */
public abstract class ReceiveDataCallback {

	public void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId) {
	}

	/** Summary of a stored ECG record. */
	public void onReceiveWatchSummaryEcg(PedometerEcgSummaryData data) {
	}

	/** A chunk of a stored ECG record. */
	public void onReceiveWatchEcg(PedometerEcgData data) {
	}

	/** State of a real-time ECG measurement. */
	public void onReceiveWatchEcgRealtimeStatus(PedometerEcgStatus status) {
	}

	/** A chunk of a real-time ECG measurement. */
	public void onReceiveWatchRealtimeEcg(PedometerEcgData data) {
	}

	/** Manufacturer data (hex text) a WeChat-protocol device measured. */
	public void onReceiveWechatMeasureData(LsDeviceInfo deviceInfo, PacketProfile type, String data) {
	}
}
