package com.calrovia.commonlogic.protocolmanager;

import android.util.Log;

import java.net.CookieManager;
import java.net.CookieStore;

/**
 * The logic layer's log, and the cookies the servers set on its requests.
 */
public class LogUtils {
    private static final String TAG = "LogicLayer";
    private static final LogUtils instance = new LogUtils();

    /** Folder of the Bluetooth log files. */
    public static String blelogFilePath;
    /** The debug configuration text, when debugging is switched on. */
    public static String debugConfig;

    private final CookieManager cookieManager = new CookieManager(null, java.net.CookiePolicy.ACCEPT_ALL);

    public static LogUtils getInstance() {
        return instance;
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    public CookieStore getCookieStore() {
        return cookieManager.getCookieStore();
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
