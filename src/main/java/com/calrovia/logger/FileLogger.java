/*
 * Writes each entry as one line appended to a file named by the entry's date, so a new file starts
 * after midnight. Writing happens only while Logger.logDirectory is set, and each call opens,
 * writes and closes the file.
 */
package com.calrovia.logger;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log entries to one file a day, "yyyy-MM-dd.log", in {@link Logger#logDirectory}.
 */
final class FileLogger implements LogAppender {
    private static final FileLogger INSTANCE = new FileLogger();
    /**
     * Indexed by the platform's level constants, VERBOSE (2) to ASSERT (7); slots 0 and 1 are
     * unused.
     */
    private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};

    static FileLogger getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isLoggable(int logLevel, String tag) {
        return Logger.logDirectory != null;
    }

    @Override
    public synchronized void append(int logLevel, String tag, String tk, String text, String location) {
        File dir = new File(Logger.logDirectory);
        // When the directory is missing and cannot be made, the entry is dropped.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        Date now = new Date();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
        // A level outside the table is written as its number.
        String level = logLevel >= 0 && logLevel < LEVELS.length ? LEVELS[logLevel] : String.valueOf(logLevel);
        // A line looks like "14:03:07.250 D/App [net] text location"; a null tk is written as
        // "[null]".
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag
                + " [" + tk + "] " + text + " " + location + "\n";
        Writer writer = null;
        try {
            // Opened in append mode with UTF-8, so earlier entries of the day are kept.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), Charset.forName("UTF-8"));
            writer.write(line);
        } catch (IOException e) {
            Log.w(Logger.tag, "log file not written: " + e.getMessage());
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
