/*
 * Joins log arguments into one text and writes it together with a built tag, the listening tag set
 * through tag() and the caller's file and line. Per-thread pending values are read once by the
 * next write and then cleared. Output goes to the single appender if set, else to each registered
 * appender, else to the console, and to the file only when a listening tag is present. Nothing is
 * written while Logger.consoleEnabled is false.
 */
package com.calrovia.logger;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class LoggerImpl implements LogApi {
    /**
     * 默认日志输出器
     */
    private LogAppender appender;
    /**
     * Each thread keeps its own pending values, so a tag set on one thread never labels another
     * thread's log. The take methods remove a value once it is read.
     */
    private final ThreadLocal<String> pendingMethod = new ThreadLocal<>();
    private final ThreadLocal<String> pendingTag = new ThreadLocal<>();
    private final ThreadLocal<String> pendingSeparator = new ThreadLocal<>();
    private final List<LogAppender> appenders = new ArrayList<>();

    @Override
    public LogApi tag(String tag){
        if(!TextUtils.isEmpty(tag)) {
            // An empty tag is ignored, and any tag already pending stays.
            pendingTag.set(tag);
        }
        return this;
    }

    @Override
    public void print(Object object) {
        // The formatText argument reaches log as its tag parameter, so a null formatText falls
        // back to the default tag in buildTag.
        printf(null, object);
    }

    @Override
    public void printf(String formatText, Object... format) {
        log(Log.INFO,formatText,format);
    }

    @Override
    public void printDetail(Object object) {
        printDetailf(null, object);
    }

    @Override
    public void printDetailf(String formatText, Object... format){
        // The arguments are joined with detail formatting first. log then joins the single
        // resulting string again, so no further separator is added.
        log(Log.INFO,formatText,joinObjects(format));
    }

    private String takeMethod() {
        String result = pendingMethod.get();
        if (result != null) {
            pendingMethod.remove();
            return result;
        }
        return null;
    }

    private String takeTag() {
        String result = pendingTag.get();
        if (!TextUtils.isEmpty(result)) {
            pendingTag.remove();
            return result;
        }
        return null;
    }

    /**
     * Returns the pending separator once, otherwise "\r\n".
     */
    private String takeSeparator() {
        String result = pendingSeparator.get();
        if (result != null) {
            pendingSeparator.remove();
            return result;
        }
        // default separator
        return "\r\n";
    }

    public void log(int logLevel,String tag,Object... args){
        write(logLevel, tag, joinStrings(args));
    }

    protected String buildTag(String tag){

        String method = takeMethod();
        // Tag "Net" with method "connect" gives "Net --> connect", and tag "Net" alone gives
        // "Net". With no tag, Logger.tag is used, and any pending method is still consumed and
        // dropped.
        if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(method)){
            return tag+" --> "+method;
        }else{
            return TextUtils.isEmpty(tag)?Logger.tag:tag;
        }
    }


    public void write(int logLevel,String tag,String text){
        if (Logger.consoleEnabled) {
            // buildTag and takeTag run only inside this branch, so while the console is disabled a
            // pending tag and method stay for a later call.
            tag = buildTag(tag);
            if (TextUtils.isEmpty(text)) {
                text = "";
            }

            final String location = callerLocation();

            // tk is the listening tag from tag(); appenders receive it separately from the built
            // tag.
            String tk = takeTag();
            if (this.appender != null) {
                if (this.appender.isLoggable(logLevel, tag)) {
                    this.appender.append(logLevel, tag, tk, text, location);
                }
            } else if(appenders != null && appenders.size() > 0){
                for (LogAppender appender : this.appenders) {
                    if (appender.isLoggable(logLevel, tag)) {
                        appender.append(logLevel, tag, tk, text, location);
                    }
                }
            }else{
                if (ConsoleLogger.getInstance().isLoggable(logLevel, tag) && Logger.consoleEnabled) {
                    ConsoleLogger.getInstance().append(logLevel, tag, tk, text, location);
                }
                // The file is written only with a listening tag: Logger.withTag("x").print(o) can
                // reach FileLogger, but a plain print cannot.
                if (!TextUtils.isEmpty(tk) && FileLogger.getInstance().isLoggable(logLevel, tag) && Logger.fileEnabled) {
                    FileLogger.getInstance().append(logLevel, tag, tk, text, location);
                }
            }

        }
    }
    
    /**
     * 格式化日志，将每个参数之间用分隔符连接起来，默认是换行符
     */
    public String joinObjects(final Object... args) {
        final String separator = takeSeparator();
        final StringBuilder builder = new StringBuilder();

        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                // Arguments (a, b) with the default separator give "A\r\nB", with no trailing
                // separator; null or empty arguments give "".
                builder.append(ObjectFormatter.toDetailString(args[i]));
                if (i != args.length - 1) {
                    builder.append(separator);
                }
            }
        }
        return builder.toString();
    }

    public String joinStrings(final Object... args) {
        final String separator = takeSeparator();
        final StringBuilder builder = new StringBuilder();

        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                builder.append(ObjectFormatter.toPlainString(args[i]));
                if (i != args.length - 1) {
                    builder.append(separator);
                }
            }
        }
        return builder.toString();
    }

    
    /**
     * Helps find where to jump to this log in the logcat.
     *
     * @return location
     */
    public String callerLocation() {
        String location = "";
        // Walks the stack from the top and skips native frames and those of Thread, Logger,
        // LoggerImpl and ObjectFormatter. The first frame left is the caller, giving for example
        // "[Thread : main] (MainActivity.java:42)", or "" if none is left.
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements != null && elements.length > 0) {
            for (StackTraceElement elem : elements) {
                if (elem.isNativeMethod()) {
                    continue;
                }

                String name = elem.getClassName();
                if (name.equals(Thread.class.getName())) {
                    continue;
                }
                if (name.equals(Logger.class.getName())) {
                    continue;
                }
                if (name.equals(LoggerImpl.class.getName())) {
                    continue;
                }
                if (name.equals(ObjectFormatter.class.getName())) {
                    continue;
                }
                location = "[Thread : " + Thread.currentThread().getName() + "] (" + elem.getFileName() + ":" + elem.getLineNumber() + ")";
                break;
            }
        }
        return location;
    }
}
