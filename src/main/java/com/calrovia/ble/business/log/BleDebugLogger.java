package com.calrovia.ble.business.log;

import android.util.Log;

import com.calrovia.ble.tools.PLogUtil;

/**
 * Debug lines of the SDK, tagged with the class that wrote them. Level 1 is an error, 2 a warning,
 * 3 information. Lines also go to the BLE log file while writing to files is enabled.
 */
public class BleDebugLogger {

	private static volatile boolean writeToFile;

	public static void enableWriteToFile(boolean enable) {
		writeToFile = enable;
	}

	public static void printMessage(Object source, String message, int level) {
		String tag = source == null ? "LsBle" : source.getClass().getSimpleName();
		if (tag.length() == 0) {
			tag = source.getClass().getName();
		}
		switch (level) {
			case 1:
				Log.e(tag, String.valueOf(message));
				break;
			case 2:
				Log.w(tag, String.valueOf(message));
				break;
			default:
				Log.i(tag, String.valueOf(message));
				break;
		}
		if (writeToFile) {
			PLogUtil.f(tag, message);
		}
	}
}
