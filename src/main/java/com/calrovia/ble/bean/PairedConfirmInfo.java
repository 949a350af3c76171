/*
 * Mutable holder pairing a PairedConfirmState with an int user number; the constructor sets only
 * the state, so userNumber stays 0 until setUserNumber is called, and toString prints both fields
 * for logs.
 */
package com.calrovia.ble.bean;

/**
 * The app's confirmation at the end of a pairing and the scale user slot it took.
 */
public class PairedConfirmInfo {

	private com.calrovia.ble.bean.constant.PairedConfirmState confirmState;
	/**
	 * Holds 0 when only the constructor has run; the setter takes any int with no range check.
	 */
	private int userNumber;

	public PairedConfirmInfo(com.calrovia.ble.bean.constant.PairedConfirmState confirmState) {
		this.confirmState = confirmState;
	}

	public com.calrovia.ble.bean.constant.PairedConfirmState getConfirmState() {
		return confirmState;
	}

	public void setConfirmState(com.calrovia.ble.bean.constant.PairedConfirmState confirmState) {
		this.confirmState = confirmState;
	}

	public int getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(int userNumber) {
		this.userNumber = userNumber;
	}

	@Override
	public String toString() {
		return "PairedConfirmInfo [" + "confirmState=" + confirmState + ", " + "userNumber=" + userNumber + "]";
	}
}
