package com.calrovia.logger;

import android.os.Environment;

import java.io.File;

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
}
