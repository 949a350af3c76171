package com.calrovia.ble.protocol;

import com.calrovia.ble.bean.constant.BindUserState;

/**
 * Mappings of protocol values.
 */
public class ProtocolCommand {

	/**
	 * The scale slot of a user number 1..8; any other number gives UNKNOWN.
	 */
	public static BindUserState getUserNumberByUserNo(int userNo) {
		if (userNo >= 1 && userNo <= 8) {
			return BindUserState.values()[userNo - 1];
		}
		return BindUserState.UNKNOWN;
	}
}
