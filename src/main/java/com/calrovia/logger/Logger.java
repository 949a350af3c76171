package com.calrovia.logger;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calrovia.foundation.AppContext;

import java.io.File;
import java.util.Locale;

public class Logger {
    public static final String tag = Logger.class.getSimpleName();

    public static boolean consoleEnabled = true;
    public static boolean fileEnabled = true;
    /**
     * Evaluated once at class load; configure() replaces it.
     */
    public static String logDirectory = Environment.getExternalStorageDirectory() + File.separator + Logger.class.getSimpleName();

    private static LogApi printer = new LoggerImpl();
    
    public static void configure(String logDirectory, boolean consoleEnabled,boolean fileEnabled) {
        Logger.logDirectory = logDirectory;
        Logger.consoleEnabled = consoleEnabled;
        Logger.fileEnabled = fileEnabled;
    }
    
    /**
     * 在打印log的时候追加tag日志,以便监听该打印日志
     * @param tag
     */
    public static LogApi withTag(String tag){
       // The tag is kept for the calling thread until its next enabled write consumes it.
       return printer.tag(tag);
    }

    public static void print(Object o) {
        printer.print(o);
    }

    public static void printf(String formatText, Object... format) {
        printer.printf(formatText, format);
    }

    public static void printDetail(Object object) {
        printer.printDetail(object);
    }

    public static void printDetailf(String formatText, Object... format) {
        printer.printDetailf(formatText, format);
    }

    /** Whether the app runs in Chinese; set by init() and refresh(). */
    private static boolean chineseLocale;

    /** Reads the app's current language; called once the application context is set. */
    public static void init() {
        refresh();
    }

    /** Reads the language again, after the configuration changed. */
    public static void refresh() {
        Context context = AppContext.getContext();
        Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        chineseLocale = locale != null && "zh".equals(locale.getLanguage());
    }

    /**
     * True when the app runs in Chinese: the device-sync features and the Chinese names of the
     * units and events apply (see init()).
     */
    public static boolean isSyncEnabled() {
        return chineseLocale;
    }

    public static void d(String tag, String msg) {
        if (consoleEnabled) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (consoleEnabled) Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        log(tag, msg);
    }
}
