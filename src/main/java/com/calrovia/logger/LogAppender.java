package com.calrovia.logger;

/**
 * A destination for log entries (console, file, ...).
 */
public interface LogAppender {

    boolean isLoggable(int logLevel, String tag);

    /**
     * @param tk       the tag set by {@link Logger#withTag(String)} for this entry, or null
     * @param location where the log call was made
     */
    void append(int logLevel, String tag, String tk, String text, String location);
}
