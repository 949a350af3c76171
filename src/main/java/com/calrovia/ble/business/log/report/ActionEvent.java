package com.calrovia.ble.business.log.report;

/**
 * Kinds of events written to the BLE log.
 */
public enum ActionEvent {
	Connect_Message,
	Warning_Message,
	Reconnect_Message,
	Cancel_Reconnect,
	Abnormal_Disconnect,
	Data_Message
}
