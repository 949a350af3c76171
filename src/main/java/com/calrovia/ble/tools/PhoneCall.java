package com.calrovia.ble.tools;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * Answers or rejects the ringing call when the band asks to.
 */
public class PhoneCall {

	/**
	 * Ends the ringing or active call. Returns false when the phone does not allow it.
	 */
	@SuppressWarnings({"MissingPermission", "deprecation"})
	public static boolean stopCall(Context context) {
		TelecomManager telecom = getTelecom(context);
		if (telecom == null || Build.VERSION.SDK_INT < 28) {
			return false;
		}
		try {
			return telecom.endCall();
		} catch (SecurityException e) {
			PLogUtil.e("no permission to end call: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Answers the ringing call. Returns false when the phone does not allow it.
	 */
	@SuppressWarnings("MissingPermission")
	public static boolean receiveCall(Context context) {
		TelecomManager telecom = getTelecom(context);
		if (telecom == null || Build.VERSION.SDK_INT < 26) {
			return false;
		}
		try {
			telecom.acceptRingingCall();
			return true;
		} catch (SecurityException e) {
			PLogUtil.e("no permission to answer call: " + e.getMessage());
			return false;
		}
	}

	private static TelecomManager getTelecom(Context context) {
		if (context == null) {
			return null;
		}
		return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
	}
}
