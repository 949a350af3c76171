/*
 * Chainable logging calls: tag returns the logger, so a tag can precede a print.
 */
package com.calrovia.logger;

public interface LogApi {

    /**
     * 设定该日志的tag
     */
    LogApi tag(String tag);

    void print(Object object);

    void printf(String formatText, Object... format);

    void printDetail(Object object);

    void printDetailf(String formatText, Object... format);
}
