/*
 * Writes every line to logcat under a tag, and f lines also to a daily file in the directory from
 * setPath. File writes are serialized by the class lock; each one opens the day's file in append
 * mode, writes one line and closes it, so nothing stays open between calls.
 */
package com.calrovia.ble.tools;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log: i/e/v go to logcat, f also appends to the BLE log file once a directory is set.
 */
public class PLogUtil {

	private static final String TAG = "LsBle";
	private static String logPath;
	private static boolean fileEnabled;

	/**
	 * Directory the f() lines are written to; null turns file output off.
	 */
	public static synchronized void setPath(String path) {
		logPath = path;
		// File output depends only on a non-null path; the directory itself is checked when a line
		// is written.
		fileEnabled = path != null;
	}

	public static String getPath() {
		return logPath;
	}

	public static void i(String msg) {
		// String.valueOf turns a null message into the text "null" instead of failing.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void f(String msg) {
		f(TAG, msg);
	}

	public static void f(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
		writeToFile(tag, msg);
	}

	private static synchronized void writeToFile(String tag, String msg) {
		if (!fileEnabled) {
			return;
		}
		File dir = new File(logPath);
		// When the directory cannot be made, the line is dropped silently.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		// One file per day, named ble_ plus the date as yyyyMMdd; each line starts with the time
		// to the millisecond.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(dir, "ble_" + day + ".log"), true);
			writer.write(time + " " + tag + ": " + msg + "\n");
		} catch (IOException e) {
			// Write errors go to logcat only and never reach the caller.
			Log.w(TAG, "failed to write ble log: " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
