package com.calrovia.ble.bean.constant;

/**
 * The app's answer at the end of a pairing.
 */
public enum PairedConfirmState {
	PAIRING_SUCCESS,
	PAIRING_FAILED
}
