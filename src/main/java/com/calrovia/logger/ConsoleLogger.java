/*
 * Writes each entry to logcat at the entry's own level, with the tag of the log call.
 */
package com.calrovia.logger;

import android.text.TextUtils;
import android.util.Log;

/**
 * Writes log entries to logcat.
 */
final class ConsoleLogger implements LogAppender {
    private static final ConsoleLogger INSTANCE = new ConsoleLogger();

    static ConsoleLogger getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isLoggable(int logLevel, String tag) {
        // VERBOSE is the lowest platform level, so every standard level passes.
        return logLevel >= Log.VERBOSE;
    }

    @Override
    public void append(int logLevel, String tag, String tk, String text, String location) {
        // The tk prefix appears only when set, e.g. "[net] request sent MainActivity.java:42".
        String msg = (TextUtils.isEmpty(tk) ? "" : "[" + tk + "] ") + text + " " + location;
        Log.println(logLevel, tag, msg);
    }
}
