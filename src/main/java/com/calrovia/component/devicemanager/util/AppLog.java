/*
 * Static helpers that send messages to logcat, all but info(tag, msg) under one fixed tag.
 */
package com.calrovia.component.devicemanager.util;

import android.util.Log;

import com.calrovia.component.devicemanager.manager.DeviceManager;

/**
 * Logcat output of the device component. Debug and verbose lines are written only when
 * DeviceManager.debugEnabled is set; info lines always.
 */
public class AppLog {

    private static final String TAG = "DeviceManager";

    private AppLog() {
    }

    public static void logInfo(String msg) {
        info(TAG, msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        // The flag is read on every call, so switching it takes effect at once.
        if (DeviceManager.debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void verbose(String msg) {
        if (DeviceManager.debugEnabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    /**
     * Written at warning level and not gated by the debug flag.
     */
    public static void log(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
