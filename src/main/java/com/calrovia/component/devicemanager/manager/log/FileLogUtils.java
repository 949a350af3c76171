package com.calrovia.component.devicemanager.manager.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Log files of the device component under the directory given to init: one general file per
 * start of the device manager (newLogFile), and one file per Type that is cleared by its owner.
 * Lines are appended on one background thread, in call order. Without a directory only logcat is
 * written.
 */
public class FileLogUtils {

    private static final String TAG = "FileLogUtils";

    /**
     * Files written for one purpose, kept apart from the general log.
     */
    public enum Type {
        MATCHING_WIFI
    }

    private static String logDir;
    private static String currentFile;
    private static final ExecutorService writer = Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FileLogUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private FileLogUtils() {
    }

    public static void init(String dir) {
        logDir = dir;
        newLogFile();
    }

    /**
     * Starts a new general log file, named after the current time.
     */
    public static void newLogFile() {
        if (TextUtils.isEmpty(logDir)) {
            currentFile = null;
            return;
        }
        currentFile = new File(logDir, "DeviceLog_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt").getPath();
    }

    public static void writeLog(String tag, String msg) {
        append(currentFile, "[" + tag + "] " + msg);
    }

    public static void writeLog(String tag, String method, String msg) {
        append(currentFile, "[" + tag + "][" + method + "] " + msg);
    }

    public static void log(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line);
        }
        append(currentFile, sb.toString());
    }

    /**
     * Logs the name of the method that calls this one.
     */
    public static void logCurrentMethod() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // the caller is the frame right after this method; the runtime may add frames before it
        for (int i = 0; i < stack.length - 1; i++) {
            if ("logCurrentMethod".equals(stack[i].getMethodName())
                    && FileLogUtils.class.getName().equals(stack[i].getClassName())) {
                log(stack[i + 1].getClassName() + "." + stack[i + 1].getMethodName());
                return;
            }
        }
    }

    public static void write(Type type, String text) {
        append(typeFile(type), text);
    }

    public static void clear(final Type type) {
        final String path = typeFile(type);
        if (path == null) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                new File(path).delete();
            }
        });
    }

    private static String typeFile(Type type) {
        return TextUtils.isEmpty(logDir) ? null : new File(logDir, type.name() + ".txt").getPath();
    }

    private static void append(final String path, final String text) {
        Log.d(TAG, text);
        if (path == null) {
            return;
        }
        final String line = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS] ", Locale.US).format(new Date()) + text + "\n";
        writer.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                FileWriter fw = null;
                try {
                    fw = new FileWriter(file, true);
                    fw.write(line);
                } catch (IOException e) {
                    Log.w(TAG, "write log failed: " + e.getMessage());
                } finally {
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }
}
