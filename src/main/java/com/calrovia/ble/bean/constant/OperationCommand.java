package com.calrovia.ble.bean.constant;

/**
 * Steps of a pairing in which the device waits for the app.
 */
public enum OperationCommand {
	CMD_DEVICE_ID,
	CMD_VERIFY_DEVICE,
	CMD_RANDOM_NUMBER,
	CMD_PAIRED_CONFIRM
}
